/*
 * Tests the city selection screen: the sectioned city list and its letter index bar, the dialog
 * for a city that leads nowhere, and the reload view shown when no list was loaded. It also covers
 * location lookup through a replaced Geocoder and the exit dialog on back. Most tests load the
 * city list with getCityInfo before building the activity. They then clear the HelpActivity guide
 * the screen starts on creation, so the next started intent is the one the test caused.
 */
package com.qualatec.piaolalayx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.cache.CacheData;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 city list, J5 locate, J10 exit. */
public class CityTest extends StandInTest {

	private CitySelectionActivity open() {
		BusinessManager.getCityInfo(true, false);
		return withoutGuide(Robolectric.buildActivity(CitySelectionActivity.class).setup().get());
	}

	/**
	 * Drops every intent queued so far, including the guide. Without this, the first intent
	 * checked after a tap would be the HelpActivity intent.
	 */
	private static CitySelectionActivity withoutGuide(CitySelectionActivity screen) {
		shadowOf(app()).clearNextStartedActivities();
		return screen;
	}

	/**
	 * Finds a row by rendering each row's text and returns the first match. Cities such as 长沙
	 * appear both among the hot cities and under their letter, so the hot-city row wins. A missing
	 * name fails the test with that name.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name(list.getAdapter(), i).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Uses a new row view each time (null convertView and parent) and reads its label.
	 */
	private static String name(ListAdapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.group_list_item_text))
				.getText().toString();
	}

	@Test
	public void hotCitiesThenLettersAndATapOpensTheCinemas() throws Exception {
		CitySelectionActivity screen = open();
		ListView list = screen.findViewById(R.id.lv_select_city);
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = name(list.getAdapter(), i);
		}
		// "热门城市" and the hot cities come first, then each letter header followed by its cities.
		assertEquals(Arrays.asList("热门城市", "长沙", "北京", "上海", "B", "北京", "C", "长沙", "成都", "S", "上海", "W", "武汉"),
				Arrays.asList(rows));
		// Position 4 is the "B" header, which cannot be selected.
		assertFalse(list.getAdapter().isEnabled(4));

		// Positions run 0 hot header, 1–3 hot cities, 4 "B", 5 北京, 6 "C", 7 长沙. Tapping 长沙 sends
		// city code 0731 to the cinema screen.
		list.performItemClick(null, 7, 7);
		Intent cinemas = nextActivity();
		assertEquals(CinemaSelectActivity.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("0731", cinemas.getStringExtra("city"));

		// Back on the same screen, the index bar still picks a letter: slot 2 is "B".
		float y = screen.view.getTop() + 120 + 2.5f * screen.view.getHeight() / screen.view.getChildCount();
		// After both the down and the up event, the overlay still shows the last picked letter.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			screen.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		}
		assertEquals("B", screen.overlay.getText().toString());
	}

	@Test
	public void aCityWithoutCinemasShowsTheNullDialog() throws Exception {
		ListView list = open().findViewById(R.id.lv_select_city);
		// Tapping 武汉 brings up the dialog with btn_city_null and starts no activity.
		list.performItemClick(null, row(list, "武汉"), 0);
		// The dialog may appear later, so the test waits for it to be showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_city_null));
		assertTrue(shadowOf(app()).peekNextStartedActivity() == null);
	}

	@Test
	public void noListShowsTheErrorViewAndReloadRebuilds() throws Exception {
		// The city list is not loaded first here, so the screen shows layout_conn_error.
		CitySelectionActivity screen = withoutGuide(Robolectric.buildActivity(CitySelectionActivity.class).setup().get());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_conn_error).getVisibility());
		// Reload starts a new CitySelectionActivity, finishes this one and loads the list again,
		// which gives five usual cities.
		screen.findViewById(R.id.btn_update).performClick();
		assertEquals(CitySelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(5, CacheData.cityInfo.usualCitys.size());
	}

	private CitySelectionActivity locate(String locality) throws Exception {
		return locate(locality, new Location(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Enables the network provider and sets the given fix as its last known location. It also sets
	 * a "3g" network status and the locality the Geocoder will return. Then it opens the screen
	 * and waits until the now-city text is no longer "正在定位". A null fix leaves no last known
	 * location.
	 */
	private CitySelectionActivity locate(String locality, Location fix) throws Exception {
		SettingUtil.NETWORK_STATUS = "3g";
		LocationManager lm = app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		CityGeocoder.locality = locality;
		CitySelectionActivity screen = open();
		TextView now = screen.findViewById(R.id.now_city);
		waitFor(() -> !now.getText().toString().equals("正在定位"));
		return screen;
	}

	/** A geocoder that finds the given locality wherever the fix is. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Set by locate() before the screen opens. A null value yields an Address with no
		 * locality.
		 */
		static String locality;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and always returns exactly one address.
			Address address = new Address(Locale.CHINA);
			address.setLocality(locality);
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void theLocatedCityIsShownAndOpensItsCinemas() throws Exception {
		// The locality has the form province plus city. The screen shows only "长沙", and its icon
		// opens code 0731.
		CitySelectionActivity screen = locate("湖南省长沙市");
		assertEquals("长沙", nowCity(screen));
		screen.findViewById(R.id.iv_now_city).performClick();
		assertEquals("0731", nextActivity().getStringExtra("city"));
	}

	private static String nowCity(CitySelectionActivity screen) {
		return ((TextView) screen.findViewById(R.id.now_city)).getText().toString();
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void noFixOrNoPlaceShowsNoCityAndAProvinceWithoutCityIsCut() throws Exception {
		// Covers three cases: no fix, an address without a locality, and a locality lacking the
		// final "市", which is still cut to "长沙".
		assertEquals("无法定位", nowCity(locate("湖南省长沙市", null)));
		assertEquals("无法定位", nowCity(locate(null)));
		assertEquals("长沙", nowCity(locate("湖南省长沙")));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void aLocatedCityNotInTheListToasts() throws Exception {
		// 深圳 is not in the city list. Locating toasts once, and tapping the now-city icon toasts
		// again instead of opening cinemas.
		CitySelectionActivity screen = locate("广东省深圳市");
		assertEquals("暂不支持该城市~", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.iv_now_city).performClick();
		assertEquals("当前城市暂不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheFirstStartAsksBeforeClosingEveryScreen() throws Exception {
		// Opens another activity first so the test can check that exit finishes it as well.
		HelpActivity other = Robolectric.buildActivity(HelpActivity.class).setup().get();
		CitySelectionActivity screen = open();
		// A lone ACTION_UP back event is enough to bring up the exit dialog.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		screen.dispatchKeyEvent(back);
		Dialog exit = ShadowDialog.getLatestDialog();
		// Cancel hides the dialog and keeps the screen. The second back press shows a new dialog,
		// which is fetched again as the latest.
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(screen.isFinishing());

		screen.dispatchKeyEvent(back);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(other.isFinishing());
	}
}
