/*
 * Tests the start path through LogoActivity. A first start opens the city list with the
 * HelpActivity guide over it, and a later start opens the last cinema's schedule. The network, SD
 * card and version checks can instead show a tips dialog, toast and finish, or offer an update and
 * its download. Each test sets device state through Robolectric shadows, or the served data
 * through useData and remember, before building LogoActivity. This order matters because the
 * outcome is checked right after setup().
 */
package com.qualatec.piaolalayx.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.business.data.LastInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 update check, J3 guide. */
public class StartTest extends StandInTest {

	@Test
	public void firstStartShowsTheCitiesWithTheGuideOverThem() throws Exception {
		// With no stored last cinema, the logo screen goes to the city list.
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent city = nextActivity();
		assertEquals(CitySelectionActivity.class.getName(), city.getComponent().getClassName());

		CitySelectionActivity screen = Robolectric.buildActivity(CitySelectionActivity.class, city).setup().get();
		// Building the city screen starts the guide; getNextStartedActivity takes that intent off
		// the queue.
		Intent guide = shadowOf(app()).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());
		ListView list = screen.findViewById(R.id.lv_select_city);
		assertEquals("热门城市", text(list, 0));
		assertEquals("长沙", text(list, 1));
	}

	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.group_list_item_text)).getText().toString();
	}

	@Test
	public void guideShowsItsImagesAndTheLastOneReturns() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Gallery gallery = help.findViewById(R.id.help_gallery);
		// Opening the guide is enough to set CitySelectionActivity.isGuided.
		assertTrue(CitySelectionActivity.isGuided);
		assertEquals(3, gallery.getAdapter().getCount());
		// The gallery has three images. Tapping index 1 keeps the guide open; tapping the last
		// one, index 2, finishes it.
		gallery.performItemClick(null, 1, 1);
		assertTrue(!help.isFinishing());
		gallery.performItemClick(null, 2, 2);
		assertTrue(help.isFinishing());
	}

	@Test
	public void noNetworkShowsTheTips() {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// Both mobile and wifi are set disconnected, so no network is available.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		Robolectric.buildActivity(LogoActivity.class).setup();
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络连接失败，请先开启网络", shadowOf(tips).getMessage().toString());
	}

	@Test
	public void aDeviceWithoutMobileDataStartsOnWifi() throws Exception {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// With no mobile NetworkInfo at all and wifi connected, the start still goes on, and
		// NETWORK_STATUS becomes "wifi".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals("wifi", SettingUtil.NETWORK_STATUS);
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void noSdCardToastsAndFinishes() {
		// Removed external storage makes the logo screen toast and finish without moving on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals("请加载sd卡后再试！", ShadowToast.getTextOfLatestToast());
		assertTrue(logo.isFinishing());
	}

	/**
	 * Adds a VERSION entry to the sample data, serves it and waits for the update dialog.
	 * VERSIONCONTENT becomes the dialog message, and FILE becomes the last part of the download
	 * URL.
	 */
	private android.app.Dialog updateDialog() throws Exception {
		JSONObject data = sample();
		data.put("VERSION", new JSONObject().put("VERSIONINFO", "2").put("VERSIONCONTENT", "新版本")
				.put("FILE", "UpdatePiaolala.apk"));
		useData(data);
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private Intent download() throws Exception {
		// button_1 starts the download, which ends in the installer intent.
		updateDialog().findViewById(R.id.button_1).performClick();
		return nextActivity();
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndCancelGoesOn() throws Exception {
		android.app.Dialog update = updateDialog();
		assertEquals("新版本", ((TextView) update.findViewById(R.id.msgcontent)).getText().toString());
		// For example, FILE "UpdatePiaolala.apk" gives a URL ending in
		// "/update/UpdatePiaolala.apk".
		assertTrue(SettingUtil.version.url.endsWith("/update/UpdatePiaolala.apk"));

		// button_2 skips the update, and the start goes on to the city list.
		update.findViewById(R.id.button_2).performClick();
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsTheFileAndStartsTheInstaller() throws Exception {
		Path apk = Paths.get("stubs/UpdatePiaolala.apk");
		// Places the package next to the data file under the name given in FILE, so the update URL
		// can serve it.
		Files.copy(apk, dataFile.toPath().resolveSibling("UpdatePiaolala.apk"), StandardCopyOption.REPLACE_EXISTING);
		Intent install = download();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		// The installer gets a file: URI to the saved copy in a piaolala folder, and its bytes
		// must equal the source.
		File saved = new File(install.getData().getPath());
		assertTrue(saved.getPath().endsWith("/piaolala/UpdatePiaolala.apk"));
		assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(saved.toPath()));

		// Cancelled after that, the download of a later update still runs to its end.
		ShadowDialog.getLatestDialog().findViewById(R.id.progress_cancer).performClick();
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Deleting the saved copy shows that the second download writes the file anew.
		saved.delete();
		assertEquals(Intent.ACTION_VIEW, download().getAction());
		assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void laterStartOpensTheLastCinema() throws Exception {
		// Stores C01 as the last cinema and marks the first login as done, which is what lets the
		// start skip the city list.
		remember("0731", "C01", "芙蓉影城");
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent movie = nextActivity();
		assertEquals(MovieSelectActivity.class.getName(), movie.getComponent().getClassName());
		assertArrayEquals(new String[] { "C01" }, movie.getStringArrayExtra("cinameCode"));
		assertArrayEquals(new String[] { "芙蓉影城" }, movie.getStringArrayExtra("name"));
	}

	@Test
	public void failedScheduleToastsAndOpensTheCities() throws Exception {
		// When the last cinema's schedule cannot be fetched (code NOPE), the start toasts and
		// opens the city list instead.
		remember("0731", "NOPE", "无此影院");
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("排期信息获取失败"));
	}

	/**
	 * Both steps are needed: the saved last cinema names what to open, and saveFirstLogin makes
	 * the start use it.
	 */
	private void remember(String city, String code, String name) {
		DatabaseUtil.getInstance(app()).saveLastInfo(new LastInfo(city, code, name));
		SettingUtil.saveFirstLogin(app());
	}
}
