/*
 * Shared string keys for the push client and the UI. They name the shared preferences file and the
 * entries in it (token, poll interval, host, port, version, device id). They also name the keys of
 * the message map and intent extras, the callback activity's package and class, and the on/off
 * settings for notification, sound, vibration and toast.
 */
package com.garvolio.push;

public class Constants {
  
  /**
   * CommTask and HttpUtil both open this preferences file in private mode.
   */
  public static final String SHARED_PREFERENCE_NAME = "garvolio_preferences";
  /**
   * An empty value here is treated as "no token", and no poll is made.
   */
  public static final String TOKEN_ID = "garvolio_push_msg_token_id";
  public static final String TIME_INTERVAL = "garvolio_push_msg_time_interval";
  public static final String HOST = "garvolio_push_msg_host";
  /**
   * HttpUtil reads this with getInt, so it must be stored as an int.
   */
  public static final String PORT = "garvolio_push_msg_port";
  public static final String VERSION = "garvolio_push_msg_version";
  
  public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
  public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
  public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
  /**
   * getPushMsg returns its map under these keys, and PushInfoActivity reads extras with the same
   * literal strings.
   */
  public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
  public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
  public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
  
  public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "callback_activity_package_name";
  public static final String CALLBACK_ACTIVITY_CLASS_NAME = "callback_activity_class_name";
  
  public static final String DEVICE_ID = "garvolio_push_msg_device_id";
  public static final String SETTINGS_NOTIFICATION_ENABLED = 
      "GARVOLIO_SETTINGS_NOTIFICATION_ENABLED";
  public static final String SETTINGS_SOUND_ENABLED = 
      "GARVOLIO_SETTINGS_SOUND_ENABLED";
  public static final String SETTINGS_VIBRATE_ENABLED = 
      "GARVOLIO_SETTINGS_VIBRATE_ENABLED";
  public static final String SETTINGS_TOAST_ENABLED = 
      "GARVOLIO_SETTINGS_TOAST_ENABLED";

}
