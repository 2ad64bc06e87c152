/*
 * Writes the push settings into the shared preferences that Notifier and PushService read: the
 * callback activity at construction, then host and port, poll interval, icon and token, with
 * startService launching PushService. PushService reads the interval only when its timer is first
 * made, so setTimeInterval must come before startService.
 */
package com.garvolio.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ServiceManager {

  private Context context;
  private SharedPreferences sharedPrefs;

  public ServiceManager(Context context, String callbackActivityPackageName,
      String callbackActivityClassName) {
    this.context = context;
    sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);
    sharedPrefs.edit()
        .putString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, callbackActivityPackageName)
        .putString(Constants.CALLBACK_ACTIVITY_CLASS_NAME, callbackActivityClassName)
        .commit();
  }

  /** The stored token, or a new one made of appId and this device's id. */
  public String getTokenId(String appId) {
    String tokenId = sharedPrefs.getString(Constants.TOKEN_ID, "");
    // An empty stored token means none exists yet. A random UUID without dashes (32 hex
    // characters) becomes the device id, and the token is appId followed by it, e.g. "001" plus
    // those 32 characters. Both are committed, so later calls return the same token.
    if ("".equals(tokenId)) {
      String deviceId = UUID.randomUUID().toString().replace("-", "");
      tokenId = appId + deviceId;
      sharedPrefs.edit().putString(Constants.DEVICE_ID, deviceId)
          .putString(Constants.TOKEN_ID, tokenId).commit();
    }
    return tokenId;
  }

  public void setHostInfo(String host, int port) {
    sharedPrefs.edit().putString(Constants.HOST, host).putInt(Constants.PORT, port).commit();
  }

  public void setTimeInterval(int seconds) {
    sharedPrefs.edit().putInt(Constants.TIME_INTERVAL, seconds).commit();
  }

  public void setNotificationIcon(int iconId) {
    sharedPrefs.edit().putInt(Constants.NOTIFICATION_ICON, iconId).commit();
  }

  public void startService() {
    context.startService(new Intent(context, PushService.class));
  }
}
