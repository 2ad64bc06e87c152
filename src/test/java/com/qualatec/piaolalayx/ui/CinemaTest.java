/*
 * Runs the cinema list screen for city 0731 and checks where each tap leads. Each test first loads
 * that city's cinemas through BusinessManager, then builds CinemaSelectActivity with "city" in its
 * intent. It then taps a list child or a menu button and checks the next started intent, the
 * CacheData entries and the recent cinemas kept by DatabaseUtil. Group 0 is the recent group
 * "常去影院", and the area groups follow it.
 */
package com.qualatec.piaolalayx.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.cache.CacheData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J6 cinema list, J7 menu. */
public class CinemaTest extends StandInTest {

	/**
	 * Loads the cinemas before the activity exists, so the data is in place when it is created;
	 * setup() runs create, start and resume.
	 */
	private ActivityController<CinemaSelectActivity> open() {
		BusinessManager.getCinemasInfo("0731", true, false);
		return Robolectric.buildActivity(CinemaSelectActivity.class,
				new Intent(app(), CinemaSelectActivity.class).putExtra("city", "0731")).setup();
	}

	/**
	 * Reads a title from a fresh group view made by the adapter, so it does not depend on the list
	 * having laid out its rows.
	 */
	private static String group(ExpandableListView list, int group) {
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)
				.findViewById(R.id.tv_area_select)).getText().toString();
	}

	private static void tap(ExpandableListView list, int group, int child) {
		// Expands the group first, because a child of a collapsed group has no flat list position.
		list.expandGroup(group);
		// In the first test, group 0 is expanded and holds only C03. That makes flat 0 the recent
		// header, 1 C03, 2 the 芙蓉区 header and 3 its first child.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// ExpandableListView maps the flat position back to a group and child before it calls the
		// screen's child-click handling.
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void areasWithCinemasAndATapOpensTheSchedule() throws Exception {
		// Saving C03 as a recent cinema gives the recent group a member, so it is listed ahead of
		// the two area groups.
		DatabaseUtil.getInstance(app()).saveNewlyCinemasArea(cinema("C03", "岳麓山影院"), "0731");
		ExpandableListView list = open().get().findViewById(R.id.cinema_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("常去影院", group(list, 0));
		assertTrue(list.isGroupExpanded(0));
		assertEquals("芙蓉区", group(list, 1));
		assertEquals("岳麓区", group(list, 2));

		// Group 1, child 0 is the first cinema of 芙蓉区, which is C01.
		tap(list, 1, 0);
		Intent movie = nextActivity();
		assertEquals(MovieSelectActivity.class.getName(), movie.getComponent().getClassName());
		assertArrayEquals(new String[] { "C01" }, movie.getStringArrayExtra("cinameCode"));
		// The tap also caches that cinema's tickets under the key city code plus cinema code, here
		// "0731C01".
		assertNotNull(CacheData.ticketInfo.get("0731C01").ticketList);
		MovieSelectActivity schedule = Robolectric.buildActivity(MovieSelectActivity.class, movie).setup().visible().get();
		// Runs the queued main-looper work so the film list is filled before its groups are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ExpandableListView) schedule.findViewById(R.id.movie_list)).getExpandableListAdapter().getGroupCount());
		assertEquals("C01", DatabaseUtil.getInstance(app()).getNewlyCinemasArea("0731").cinemasList.get(0).cinemasCode);
		// The report may arrive later, so the test waits until the last one has OP 2105 and
		// CLICKTAG C01.
		waitFor(() -> "2105".equals(lastReport().optString("OP")) && "C01".equals(lastReport().optString("CLICKTAG")));
	}

	@Test
	public void aTapInTheRecentGroupOpensAllRecentCinemas() throws Exception {
		DatabaseUtil.getInstance(app()).saveNewlyCinemasArea(cinema("C03", "岳麓山影院"), "0731");
		DatabaseUtil.getInstance(app()).saveNewlyCinemasArea(cinema("C01", "芙蓉影城"), "0731");
		// C01 was saved last and is listed first, so child 1 of the recent group is C03.
		tap((ExpandableListView) open().get().findViewById(R.id.cinema_list), 0, 1);
		Intent movie = nextActivity();
		assertArrayEquals(new String[] { "C01", "C03" }, movie.getStringArrayExtra("cinameCode"));
		assertArrayEquals(new String[] { "芙蓉影城", "岳麓山影院" }, movie.getStringArrayExtra("name"));
		// "current" is the tapped child's index into the code and name arrays. The schedule screen
		// gets both recent cinemas and starts on C03.
		assertEquals(1, movie.getIntExtra("current", -1));
		// A schedule key joins the city, the cinema and the "1" argument, here "0731" + "C03" +
		// "1".
		assertNotNull(CacheData.streakInfo.get("0731C031"));
		assertNotNull(CacheData.ticketInfo.get("0731C01"));
	}

	/**
	 * Opens TranslucentButton with a MENU key press, then builds it from the captured intent,
	 * clicks the given button and checks that it finishes. Returns the request so the caller can
	 * feed a result back.
	 */
	private Intent menu(CinemaSelectActivity screen, int button) throws Exception {
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent request = nextActivity();
		assertEquals(TranslucentButton.class.getName(), request.getComponent().getClassName());
		TranslucentButton menu = Robolectric.buildActivity(TranslucentButton.class, request).setup().get();
		menu.findViewById(button).performClick();
		assertTrue(menu.isFinishing());
		return request;
	}

	@Test
	public void selectCityLoadsTheListAndOpensTheCityScreen() throws Exception {
		CinemaSelectActivity screen = open().get();
		Intent request = menu(screen, R.id.menu_select_city);
		// The cinema screen acts on TranslucentButton.ResultCode by loading the city list and
		// starting CitySelectionActivity.
		shadowOf(screen).receiveResult(request, TranslucentButton.ResultCode, null);
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(5, CacheData.cityInfo.usualCitys.size());
	}

	@Test
	public void exitClosesEveryScreen() throws Exception {
		CinemaSelectActivity screen = open().get();
		menu(screen, R.id.menu_exit);
		// Exit finishes the cinema screen as well as the menu.
		assertTrue(screen.isFinishing());
	}
}
