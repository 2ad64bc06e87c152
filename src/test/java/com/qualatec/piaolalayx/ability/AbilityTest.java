/*
 * Checks DatabaseUtil's recent-cinema and last-cinema storage, DateUtil's time, SmsUtil's number
 * check and VersionUtil's update rule against the served data.
 */
package com.qualatec.piaolalayx.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.LastInfo;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The database, the SMS number check and the version rule. */
public class AbilityTest extends StandInTest {

	@Test
	public void recentCinemasAreTheNewestThreeWithoutRepeats() {
		DatabaseUtil db = DatabaseUtil.getInstance(app());
		// Saving A, B, C, D, then B again for 0731, plus E for 010, must give B, D, C: the newest
		// three, a repeat moved to the front, and other cities kept apart.
		for (String code : new String[] { "A", "B", "C", "D", "B" }) {
			db.saveNewlyCinemasArea(cinema(code, "影院" + code), "0731");
		}
		db.saveNewlyCinemasArea(cinema("E", "影院E"), "010");
		StringBuilder codes = new StringBuilder();
		for (CinemasDetail cinema : db.getNewlyCinemasArea("0731").cinemasList) {
			codes.append(cinema.cinemasCode);
		}
		assertEquals("BDC", codes.toString());
	}

	@Test
	public void theLastCinemaReplacesTheEmptyOne() {
		DatabaseUtil db = DatabaseUtil.getInstance(app());
		assertEquals("", db.getLastInfo().cinemaCode);
		db.saveLastInfo(new LastInfo("0731", "C01", "芙蓉影城"));
		// The later save is the one read back.
		db.saveLastInfo(new LastInfo("0731", "C03", "岳麓山影院"));
		LastInfo last = db.getLastInfo();
		assertEquals("0731", last.cityCode);
		assertEquals("C03", last.cinemaCode);
		assertEquals("岳麓山影院", last.cinemaName);
	}

	@Test
	public void theTimeIsTheCurrentOneLessTheZoneOffset() throws Exception {
		for (int i = 0; i < 2; i++) {
			Thread.sleep(5);
			long now = System.currentTimeMillis();
			// Adding the zone offset back must put getTime within one second after now, checked
			// twice with a short sleep between.
			long time = DateUtil.getInstance().getTime() + TimeZone.getDefault().getOffset(now);
			assertTrue(time >= now && time - now < 1000);
		}
	}

	@Test
	public void onlyAValidNumberIsTexted() {
		// SettingUtil.SMS_NUMBER is accepted, while an empty string and non-digit text are
		// rejected.
		assertTrue(SmsUtil.sendSMS(app(), SettingUtil.SMS_NUMBER, "X1"));
		assertFalse(SmsUtil.sendSMS(app(), "", "X1"));
		assertFalse(SmsUtil.sendSMS(app(), "积分", "X1"));
	}

	@Test
	public void onlyANewerVersionWithAnAddressIsOffered() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Handler handler = new Handler(Looper.getMainLooper());
		JSONObject data = sample();
		// VERSIONINFO "1" gives no update and "2" gives one, which is consistent with an installed
		// versionCode of 1 under VersionUtil's greater-than rule.
		data.put("VERSION", new JSONObject().put("VERSIONINFO", "1").put("FILE", "UpdatePiaolala.apk"));
		useData(data);
		assertFalse(VersionUtil.checkUpdate(activity, handler));
		data.getJSONObject("VERSION").put("VERSIONINFO", "2");
		useData(data);
		assertTrue(VersionUtil.checkUpdate(activity, handler));
	}
}
