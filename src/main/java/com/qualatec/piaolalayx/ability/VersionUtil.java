/*
 * Asks the server through BusinessManager.versionUpgrade for the newest version, sending the
 * installed version name, the platform and the screen size, and stores the reply in
 * SettingUtil.version for other code. An update is offered only when the reply succeeded and
 * carries a download url and a numeric version above the installed versionCode.
 */
package com.qualatec.piaolalayx.ability;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.VersionInfo;
import com.qualatec.piaolalayx.network.NetUtil;
import com.qualatec.piaolalayx.ui.LogoActivity;

/**
 * 版本更新检测
 */
public class VersionUtil {

	/**
	 * 有新版本时向handler发送LogoActivity.UPDATE_VERSION
	 * 
	 * @return true（有新版本） false（无新版本或检测失败）
	 */
	public static boolean checkUpdate(Activity activity, Handler handler) {
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		SettingUtil.version = BusinessManager.versionUpgrade(packageInfo.versionName, "android",
				dm.widthPixels + "*" + dm.heightPixels);
		VersionInfo version = SettingUtil.version;
		if (version == null || version.errCode != NetUtil.ERRCODE_SUCCESS || version.url == null || "".equals(version.url)) {
			return false;
		}
		try {
			// The server value is compared with versionCode, not versionName: "2" against code 1
			// offers an update, while "1" does not.
			if (Integer.parseInt(version.versionInfo) <= packageInfo.versionCode) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		handler.sendEmptyMessage(LogoActivity.UPDATE_VERSION);
		return true;
	}
}
