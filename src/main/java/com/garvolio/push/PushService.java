/*
 * A Timer made on the first start command runs CommTask at once and then at the stored interval,
 * 15 seconds if unset. Later start commands reuse it, and onDestroy cancels and drops it so a
 * restart schedules anew.
 */
package com.garvolio.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/** Polls the push server with CommTask every TIME_INTERVAL seconds while it runs. */
public class PushService extends Service {

  private Timer timer;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (timer == null) {
      int interval = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
          Context.MODE_PRIVATE).getInt(Constants.TIME_INTERVAL, 15);
      timer = new Timer();
      // Seconds become milliseconds as a long, so 15 gives 15000.
      timer.schedule(new CommTask(this), 0, interval * 1000L);
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
