/*
 * A timer job that polls the push server for a message and shows it as a notification. It only
 * polls when a token id is stored in the shared preferences. It passes the same fixed
 * notificationId to the Notifier on every run.
 */
package com.garvolio.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.TimerTask;

public class CommTask extends TimerTask {

  private static final String LOGTAG = LogUtil.makeLogTag(CommTask.class);

  private String notificationId = "1301396754";
  
  private SharedPreferences sharedPrefs;
  private Context context;
  private String host;
  private int port;

  public CommTask(Context context) {

    this.context = context;
  }
  
  @Override
  public void run() {
    Log.d(LOGTAG, "CommTask.run() triggered.");
    
    // An empty or missing token counts as not registered, so no request is sent on this run.
    if (!isTokenIdExists()) {
      Log.i(LOGTAG, "CommTask.run(), tokenId is not set.");
    } else {
      Map<String, String> pushmsg = HttpUtil.getPushMsg(context);
      String title = pushmsg.get(Constants.NOTIFICATION_TITLE);
      String content = pushmsg.get(Constants.NOTIFICATION_MESSAGE);
      
      // When the request, the status check or the JSON parse fails, getPushMsg returns an empty
      // map, so both values are null and only the log line runs.
      if (title != null && content != null) {
        Notifier notifier = new Notifier(context);
        notifier.notify(notificationId, title, content);
      }
      Log.i(LOGTAG, "CommTask.run(), title:" + title + " content:" + content);
    }
  }

  private boolean isTokenIdExists() {
    SharedPreferences settings = 
          context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 
                                       Context.MODE_PRIVATE);
    String tokenId = settings.getString(Constants.TOKEN_ID, "");
    
    // getString falls back to the empty string, so an absent token and an empty token both give
    // false.
    return !"".equals(tokenId);
  }
}
