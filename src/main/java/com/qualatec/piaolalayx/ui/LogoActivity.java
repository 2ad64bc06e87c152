/*
 * Splash screen that decides where the app starts. Each time it starts, it checks the network and
 * external storage, then a background task fetches data. On a first login it fetches the city
 * list; otherwise it reloads today's schedule for the last visited cinema. After a version check,
 * messages to the handler run on the UI thread and lead to city selection or, after the tickets
 * load, to movie selection, and the activity then finishes. Results pass between these steps
 * through the fields last, streak and cityList.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.DialogUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.ability.VersionUtil;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.PushManager;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.LastInfo;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.cache.CacheData;
import com.qualatec.piaolalayx.network.NetUtil;


public class LogoActivity extends Activity {

	public static final int INIT_SUCCESS = 1;
	private static final int LOAD_CITY_BEGIN = 2;
	public static final int LOAD_CITY_SUCCESS = 3;
	private static final int LOAD_TICKET_SUCCESS = 5;
	
	
	/**
	 * Public so that code given the handler can post it; here it opens the update dialog with the
	 * version info held in SettingUtil.
	 */
	public static final int UPDATE_VERSION = 6;
	
	/**是否是第一次登陆**/
	public static boolean isFirstLogin = true;
	/**
	 * Written by the worker thread under LOAD_CITY_BEGIN and read only after LOAD_CITY_SUCCESS
	 * arrives.
	 */
	private CityInfo cityList;
	/**
	 * last and streak are set by LoadCityTask only for a returning login; they stay null on a
	 * first login.
	 */
	private LastInfo last;
	private StreakInfo streak;
	
	private LoadCityTask loadCityTask;
	private LoadTicketTask loadTicketTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		//加入到管理器集中管理
		AppManager.getInstance().addActivity(this);
		PushManager.setPushEnable(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//获取网络状态
		SettingUtil.NETWORK_STATUS = NetUtil
				.checkNetStatus(getApplicationContext());
		
		// With no network, a tips dialog is shown and nothing loads, so the splash screen stays
		// up.
		if (!SettingUtil.NETWORK_STATUS.equals(NetUtil.NETWORK_STATUS_CLOSE)) {
			// If external storage is not mounted, the activity shows a toast and finishes instead
			// of loading.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 加载城市列表
				loadCityTask = new LoadCityTask();
				// onStart runs each time the activity becomes visible, so every return here starts
				// another load.
				loadCityTask.execute("");
			}else{
				Toast.makeText(this, "请加载sd卡后再试！", Toast.LENGTH_LONG).show();
				this.finish();
			}
			
		} else {
			DialogUtil.showTips(this);
		}
	}
	
	
	private class LoadCityTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// 判断是否第一次登录
			isFirstLogin = SettingUtil.isFirstLogin(getApplicationContext());
			if (isFirstLogin) {
				// The returned city info is not kept here; the INIT_SUCCESS branch reads
				// CacheData.cityInfo instead.
				BusinessManager.getCityInfo(true, false);
			} else {
				//获取上次观影记录
				last = DatabaseUtil.getInstance(LogoActivity.this)
							.getLastInfo();
				streak = BusinessManager.getStreakInfo(last.cityCode, last.cinemaCode,
						BusinessManager.STREAK_TIMEFLAG_TODAY, true, false);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// If checkUpdate returns true, INIT_SUCCESS is not sent, and the flow goes on only
			// through messages posted to the handler it was given.
			if (!VersionUtil.checkUpdate(LogoActivity.this, handler)) {
				handler.sendEmptyMessage(INIT_SUCCESS);
			}
			super.onPostExecute(result);
		}
		
	}
	private class LoadTicketTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// Expects exactly two parameters, city code then cinema code, in the order the
			// INIT_SUCCESS branch builds them.
			BusinessManager.getTicket(params[0], params[1], true, false);
			
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			handler.sendEmptyMessage(LOAD_TICKET_SUCCESS);
			super.onPostExecute(result);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				if (isFirstLogin) {
					if(CacheData.cityInfo!=null
							&&CacheData.cityInfo.desc!=null){
						Toast.makeText(getApplicationContext(),
								CacheData.cityInfo.desc,Toast.LENGTH_LONG).show();
					}
					startActivity(new Intent(getApplicationContext(),
							CitySelectionActivity.class));
					finish();
				} else {
					
					// A non-null streak with no desc counts as success. A desc or a null streak
					// falls back to loading the city list.
					if(streak != null &&streak.desc==null){
						String[] params = new String[]{last.cityCode,last.cinemaCode};
						loadTicketTask = new LoadTicketTask();
						loadTicketTask.execute(params);
					}
					else{
						Toast.makeText(getApplicationContext(),
								"排期信息获取失败",Toast.LENGTH_LONG).show();
						handler.sendEmptyMessage(LOAD_CITY_BEGIN);
					}
					
				}

				break;
			// Only reached after LoadTicketTask, which runs only for a returning login, so last is
			// set here.
			case LOAD_TICKET_SUCCESS:
					Intent intent = new Intent(getApplicationContext(),
							MovieSelectActivity.class);
					intent.putExtra("name", new String[]{last.cinemaName});
					intent.putExtra("city", last.cityCode);
					intent.putExtra("cinameCode", new String[]{last.cinemaCode});
					intent.putExtra("current", 0);
					
					startActivity(intent);
					finish();
				break;
				
			case LOAD_CITY_BEGIN:
				
				// The city fetch runs on a plain thread because handleMessage runs on the UI
				// thread. The result comes back through cityList and the LOAD_CITY_SUCCESS
				// message.
				new Thread(new Runnable() {
					@Override
					public void run() {
						cityList = BusinessManager.getCityInfo(true, false);
						handler.sendEmptyMessage(LOAD_CITY_SUCCESS);
					}
				}).start();

				
				break;
			case LOAD_CITY_SUCCESS:
				// An empty or failed city list only triggers a toast; the app still moves on to
				// city selection.
				if(cityList==null||cityList.usualCitys==null
						||cityList.usualCitys.size()<=0){
					Toast.makeText(LogoActivity.this, "城市列表获取失败", Toast.LENGTH_LONG).show();
				}
				
				startActivity(new Intent(getApplicationContext(),
						CitySelectionActivity.class));
				finish();
				break;
				
			case UPDATE_VERSION:
				DialogUtil.showUpdateDialog(LogoActivity.this, SettingUtil.version.url,
						SettingUtil.version.versionContent, handler);
				break;
			default:
				break;
			}
		}

	};

}
