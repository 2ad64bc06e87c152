/*
 * Holds one process-wide list of activities passed to addActivity, so that exit can finish all of
 * them at once.
 */
package com.qualatec.piaolalayx.ability;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的activity，退出时统一关闭
 */
public class AppManager {
	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 加入到管理器
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭所有activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Only exit empties the list, so finished activities stay referenced until it runs.
		activities.clear();
	}
}
