/*
 * Posts a system notification for one push message: the callback activity's package and class
 * names, stored in the shared preferences by ServiceManager, become the tap target, and the id,
 * title and message travel as extras. The small icon comes from the same preferences.
 */
package com.garvolio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Notifier {

  private Context context;

  public Notifier(Context context) {
    this.context = context;
  }

  /** Shows the message; a tap opens the callback activity with it. */
  public void notify(String notificationId, String title, String message) {
    SharedPreferences sharedPrefs = context.getSharedPreferences(
        Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    Intent intent = new Intent();
    intent.setClassName(sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, ""),
        sharedPrefs.getString(Constants.CALLBACK_ACTIVITY_CLASS_NAME, ""));
    intent.putExtra(Constants.NOTIFICATION_ID, notificationId);
    intent.putExtra(Constants.NOTIFICATION_TITLE, title);
    intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // All notifications share request code 0 and the same target, so FLAG_UPDATE_CURRENT replaces
    // the extras of that one PendingIntent with the newest call's.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification = new Notification.Builder(context)
        .setSmallIcon(sharedPrefs.getInt(Constants.NOTIFICATION_ICON, 0))
        .setTicker(title).setContentTitle(title).setContentText(message)
        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
        .setContentIntent(contentIntent).build();
    NotificationManager manager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // notificationId must be a decimal integer string, or Integer.parseInt throws
    // NumberFormatException here; a repeated id replaces the earlier notification.
    manager.notify(Integer.parseInt(notificationId), notification);
  }
}
