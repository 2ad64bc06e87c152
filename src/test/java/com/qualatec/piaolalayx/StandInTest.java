/*
 * Base class for Robolectric tests. One StandIn server is started by the first test class and
 * shared through static fields, and it serves JSON from a file that tests rewrite with useData.
 * Before each test the sample data is restored and the app's static caches, flags and singletons
 * are reset by assignment or reflection, so no test sees another's state. Helpers read the last
 * report, build cinemas, and wait on the main looper for work done on other threads.
 */
package com.qualatec.piaolalayx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.qualatec.piaolalayx.ability.AppManager;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.LocationUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.cache.CacheData;
import com.qualatec.piaolalayx.ui.CitySelectionActivity;
import com.qualatec.piaolalayx.ui.LogoActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/** Runs the app against one stand-in for the servers, started once, whose data each test sets. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static StandIn standIn;
	protected static File dataFile;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// @BeforeClass runs for every subclass, so the null check keeps one server for the whole
		// run; BusinessTest replaces it after restarting on the same port.
		if (standIn == null) {
			dataFile = new File("target/standin-data.json");
			useData(sample());
			// The data file is written before the server starts with it; port 0 lets the system
			// pick a free port.
			standIn = StandIn.start(dataFile, 0);
			// Set once, these properties give the request url and the push host and port, all on
			// the chosen port.
			System.setProperty("piaolalayx.requrl", "http://127.0.0.1:" + standIn.port() + "/mobile_new/hello");
			System.setProperty("piaolalayx.push.host", "127.0.0.1");
			System.setProperty("piaolalayx.push.port", "" + standIn.port());
		}
	}

	/** stubs/data.json without its newer version, so a start goes straight on. */
	protected static JSONObject sample() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()),
				StandardCharsets.UTF_8));
		// Only the parsed copy loses VERSION; stubs/data.json on disk stays unchanged.
		data.remove("VERSION");
		return data;
	}

	protected static void useData(JSONObject data) throws Exception {
		// Each call overwrites the whole file, and tests change replies only this way, with no
		// server restart between writes.
		Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void resetApp() throws Exception {
		// Writing the sample first undoes any useData left by the previous test.
		useData(sample());
		CacheData.cityInfo = null;
		CacheData.cinemasAreaInfo.clear();
		CacheData.streakInfo.clear();
		CacheData.ticketInfo.clear();
		SettingUtil.version = null;
		SettingUtil.NETWORK_STATUS = "";
		LogoActivity.isFirstLogin = true;
		CitySelectionActivity.isGuided = false;
		// Private static singletons are set to null by reflection so the next getInstance builds
		// fresh ones; renaming those fields makes this throw NoSuchFieldException.
		setStatic(DatabaseUtil.class, "dbhelper", null);
		setStatic(DatabaseUtil.class, "util", null);
		setStatic(LocationUtil.class, "util", null);
		setStatic(AppManager.class, "instance", null);
		// External storage is reported as mounted in every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The last report the stand-in received, or an empty one. */
	protected static JSONObject lastReport() {
		List<JSONObject> reports = standIn.reports();
		// Gives an empty object instead of an index error when nothing has been reported.
		return reports.isEmpty() ? new JSONObject() : reports.get(reports.size() - 1);
	}

	protected static CinemasDetail cinema(String code, String name) {
		CinemasDetail cinema = new CinemasDetail();
		cinema.cinemasCode = code;
		cinema.cinemasName = name;
		// The address is an empty string, not null.
		cinema.cinemasAdd = "";
		return cinema;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds with a 20 ms sleep each, about 10 seconds plus idle time, before
		// failing with "timed out". Each round first runs messages that background threads posted
		// to the main looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The next activity started, once the app has started one. */
	protected static Intent nextActivity() throws Exception {
		// The peek leaves the intent queued, so getNextStartedActivity can take it afterwards.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}
}
