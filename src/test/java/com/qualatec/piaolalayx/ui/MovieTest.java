/*
 * Tests the schedule screen MovieSelectActivity for city 0731. Each test caches the schedule and
 * tickets of the requested cinemas, then builds the screen from an intent holding index-aligned
 * name and code arrays and a "current" index. The checks cover the film list and its sessions, the
 * empty view, the ticket panel's buttons, the SMS exchange and its report, the download link, and
 * the last cinema kept for the next start.
 */
package com.qualatec.piaolalayx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.business.BusinessManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** J8 schedule and exchange. */
public class MovieTest extends StandInTest {

	/**
	 * Fetches the schedule (with the "1" argument) and the tickets for each code before the screen
	 * is created. Each cinema is named "影院" plus its code, so headers can be checked. names[i] and
	 * codes[i] describe the same cinema, and "current" picks the one shown first.
	 */
	private MovieSelectActivity open(int current, String... codes) {
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			BusinessManager.getStreakInfo("0731", codes[i], "1", true, false);
			BusinessManager.getTicket("0731", codes[i], true, false);
			names[i] = "影院" + codes[i];
		}
		Intent intent = new Intent(app(), MovieSelectActivity.class).putExtra("name", names)
				.putExtra("cinameCode", codes).putExtra("city", "0731").putExtra("current", current);
		MovieSelectActivity screen = Robolectric.buildActivity(MovieSelectActivity.class, intent).setup().visible().get();
		// Runs pending main-looper work so the lists are filled before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The ticket panel of the first film. */
	private static Dialog tickets(MovieSelectActivity screen) {
		// Clicks the ticket button on a fresh group view of film 0. The panel opens as a dialog
		// and is taken as the latest one.
		ExpandableListView list = screen.findViewById(R.id.movie_list);
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.ticket).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theCinemaShowsItsFilmsWithTodaysSessions() {
		MovieSelectActivity screen = open(0, "C01");
		assertEquals("影院C01", text(screen.getWindow().getDecorView(), R.id.tv_cinima_name));
		assertEquals(java.time.LocalDate.now().toString(), text(screen.getWindow().getDecorView(), R.id.tv_date));
		ExpandableListView list = screen.findViewById(R.id.movie_list);
		ExpandableListAdapter films = list.getExpandableListAdapter();
		assertEquals(2, films.getGroupCount());
		assertEquals("星际远航", text(films.getGroupView(0, false, null, list), R.id.tv_movie_name));
		// Film 0 has three sessions today; child 1 is the 14:00, English, 3D session priced 45.
		assertEquals(3, films.getChildrenCount(0));
		View session = films.getChildView(0, 1, false, null, list);
		assertEquals("14:00", text(session, R.id.tv_mivie_time));
		assertEquals("英语", text(session, R.id.tv_movie_language));
		assertEquals("3D", text(session, R.id.tv_movie_type));
		assertEquals("45", text(session, R.id.tv_movie_price));
	}

	@Test
	public void aCinemaWithoutFilmsShowsTheEmptyView() {
		// C02 yields no films, so streak_null is shown and the list is gone.
		MovieSelectActivity screen = open(0, "C02");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.streak_null).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.movie_list).getVisibility());
	}

	@Test
	public void theCommonExchangeTextsTheFirstTicketAndReportsIt() throws Exception {
		Dialog panel = tickets(open(0, "C01"));
		assertEquals("影院C01", text(panel.findViewById(android.R.id.content), R.id.tv_cinemas_name));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_mobile).getVisibility());
		panel.findViewById(R.id.btn_common).performClick();

		// The common exchange sends one SMS to SettingUtil.SMS_NUMBER with text "X0101". It then
		// toasts success and reports OP 2106 with the cinema id and commodity T0101.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(SettingUtil.SMS_NUMBER, sms.getDestinationAddress());
		assertEquals("X0101", sms.getText());
		assertEquals("积分兑换成功", ShadowToast.getTextOfLatestToast());
		// The report may arrive later, so the test waits for it.
		waitFor(() -> "2106".equals(lastReport().optString("OP")) && "C01".equals(lastReport().optString("CINEMAID"))
				&& "T0101".equals(lastReport().optString("COMMODITYID")));
	}

	@Test
	public void withOneTicketTypeOnlyTheCommonButtonShows() {
		// C03 has only one ticket type, so btn_mobile stays gone.
		Dialog panel = tickets(open(0, "C03"));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_common).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.btn_mobile).getVisibility());
	}

	@Test
	public void downloadOpensTheCompanionAppsPage() throws Exception {
		// Download fires a VIEW intent on an http address.
		tickets(open(0, "C01")).findViewById(R.id.btn_download).performClick();
		Intent page = nextActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http", page.getData().getScheme());
	}

	@Test
	public void theCinemaShownIsRememberedForTheNextStart() throws Exception {
		// Moving the pager to item 1 shows C03. That saves C03 as the last cinema and clears the
		// first-login flag, so LogoActivity later opens the schedule straight on C03.
		MovieSelectActivity screen = open(0, "C01", "C03");
		((ViewPager) screen.findViewById(R.id.vPager)).setCurrentItem(1);
		assertEquals("C03", DatabaseUtil.getInstance(app()).getLastInfo().cinemaCode);
		assertFalse(SettingUtil.isFirstLogin(app()));

		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent next = nextActivity();
		assertEquals(MovieSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C03", next.getStringArrayExtra("cinameCode")[0]);
		assertTrue(next.getStringArrayExtra("name")[0].endsWith("C03"));
	}
}
