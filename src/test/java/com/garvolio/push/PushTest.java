/*
 * Robolectric tests of the push path. Starting LogoActivity stores the token and server settings
 * and starts PushService. A message queued under the device token in the served data appears as
 * one notification, opens PushInfoActivity, and is not posted again. A link in a message shows as
 * a clickable http or https address that opens the browser.
 */
package com.garvolio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.ui.LogoActivity;
import com.qualatec.piaolalayx.ui.PushInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** J9 push. */
public class PushTest extends StandInTest {

	/**
	 * Opens the same preferences file that ServiceManager, Notifier and PushService use.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void theStartRegistersAndStartsThePushService() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		String token = prefs().getString(Constants.TOKEN_ID, "");
		// ServiceManager builds the token as appId plus a device id, so this checks for a "001"
		// prefix followed by more characters.
		assertTrue(token.startsWith("001") && token.length() > 3);
		assertEquals(token, BusinessManager.appTokenId);
		assertEquals("127.0.0.1", prefs().getString(Constants.HOST, ""));
		// Host and port must match the system properties set in StandInTest, i.e. the local
		// server's port.
		assertEquals(standIn.port(), prefs().getInt(Constants.PORT, 0));
		assertEquals(15, prefs().getInt(Constants.TIME_INTERVAL, 0));
		assertEquals(R.drawable.icon, prefs().getInt(Constants.NOTIFICATION_ICON, 0));
		assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aQueuedMessageIsNotifiedOnceAndOpensPushInfo() throws Exception {
		com.qualatec.piaolalayx.business.PushManager.setPushEnable(app());
		// The stored token becomes the key of the queued message in the PUSH section of the served
		// data.
		String token = prefs().getString(Constants.TOKEN_ID, "");
		JSONObject data = sample();
		data.put("PUSH", new JSONObject().put(token,
				new JSONArray().put(new JSONObject().put("title", "今日特惠").put("content", "特价35元"))));
		useData(data);
		NotificationManager manager = app().getSystemService(NotificationManager.class);

		// The command schedules CommTask on the Timer's thread, so waitFor idles the main looper
		// and polls until exactly one notification exists. Destroying the service then cancels the
		// timer.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(manager).size() == 1);
		service.destroy();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// getSavedIntent exposes the Intent inside the PendingIntent, showing that the stored
		// callback activity is PushInfoActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushInfoActivity.class.getName(), open.getComponent().getClassName());
		PushInfoActivity info = Robolectric.buildActivity(PushInfoActivity.class, open).setup().get();
		assertEquals("今日特惠", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("特价35元", ((TextView) info.findViewById(R.id.content)).getText().toString());

		manager.cancelAll();
		// After the notifications are cleared, one more poll must post nothing, so a delivered
		// message is not shown twice.
		new CommTask(app()).run();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void aLinkInTheMessageOpensTheBrowser() {
		Intent open = new Intent(app(), PushInfoActivity.class).putExtra(Constants.NOTIFICATION_TITLE, "活动")
				.putExtra(Constants.NOTIFICATION_MESSAGE, "详情见").putExtra(Constants.NOTIFICATION_URI, "example.com/a");
		PushInfoActivity info = Robolectric.buildActivity(PushInfoActivity.class, open).setup().get();
		TextView content = info.findViewById(R.id.content);
		assertEquals("详情见\nhttp://example.com/a", content.getText().toString());
		Spanned text = (Spanned) content.getText();
		// Clicking the first ClickableSpan must start ACTION_VIEW for the full address and finish
		// PushInfoActivity.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/a", browser.getDataString());
		assertTrue(info.isFinishing());

		// An address that already starts with https is kept as it is.
		open.putExtra(Constants.NOTIFICATION_URI, "https://example.com/b");
		content = Robolectric.buildActivity(PushInfoActivity.class, open).setup().get().findViewById(R.id.content);
		assertEquals("详情见\nhttps://example.com/b", content.getText().toString());
	}
}
