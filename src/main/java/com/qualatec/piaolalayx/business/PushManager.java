/*
 * Starts the app's push notification service and, as a side effect, stores the push token in
 * BusinessManager.appTokenId, which BusinessProcess uses to build device ids. Host, interval and
 * icon are set before startService.
 */
package com.qualatec.piaolalayx.business;

import android.content.Context;

import com.qualatec.piaolalayx.R;
import com.garvolio.push.ServiceManager;

/**
 * 推送信息的管理
 */
public class PushManager {
	/**
	 * Host and port come from system properties, falling back to built-in defaults when unset.
	 */
	private static final String PUSH_SERVER_IP = System.getProperty("piaolalayx.push.host", "192.168.141.243");
	private static final int PUSH_SERVER_PORT = Integer.getInteger("piaolalayx.push.port", 8080);
	
	public static void setPushEnable(Context context) {
		// Uses the application context so the service manager is not tied to the calling
		// component.
		context = context.getApplicationContext();
		ServiceManager serviceManager = new ServiceManager(context, "com.qualatec.piaolalayx",
				"com.qualatec.piaolalayx.ui.PushInfoActivity");
		BusinessManager.appTokenId = serviceManager.getTokenId(BusinessManager.APPID); // 获取token值
		serviceManager.setHostInfo(PUSH_SERVER_IP, PUSH_SERVER_PORT);
		serviceManager.setTimeInterval(BusinessManager.PUSH_INTERVAL);
		serviceManager.setNotificationIcon(R.drawable.icon);
		serviceManager.startService();
	}
}
