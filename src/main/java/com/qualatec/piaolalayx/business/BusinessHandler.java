/*
 * Static helpers that connect screens to BusinessManager and to the device: launching or
 * downloading the companion app, exchanging points by SMS, sending usage reports on background
 * threads, building a city's cinema area list, loading the city list and placing calls. Static
 * fields carry state across calls: the Handler and task of the latest city load, a reused removal
 * buffer, and the most recent area read from the database. loadCityList must store the Handler
 * before its task finishes, because onPostExecute posts the success message through that same
 * field.
 */
package com.qualatec.piaolalayx.business;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.ability.SmsUtil;
import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.TicketInfo;
import com.qualatec.piaolalayx.business.data.cache.CacheData;
import com.qualatec.piaolalayx.network.NetUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessHandler
{
    private static Handler handler;
    private static final String TAG = "BusinessHandler";
	public static final int LOAD_CITY_BEGIN = 1000;
	public static final int LOAD_CITY_SUCCESS = 1001;
	public final static int EXCHANGE_TYPE_COMMON = 0 ; 
	public final static int EXCHANGE_TYPE_MOBILE = 1 ;
	private static LoadCityTask loadCityTask;
	private static ArrayList<CinemasArea> deleteList;
	private static CinemasArea newlyArea; 
	
	/**
	 * @Title: startPiaolala
	 * @Description: 启动票拉拉（若未安装，则启动下载）
	 * @param activity
	 * @return void
	 */
    public static void startPiaolala(Activity activity)
    {
       
    	PackageInfo packageInfo = null;
        try
        {
        	// Installation is detected by package lookup. A NameNotFoundException leaves
        	// packageInfo null, which starts the download instead of a launch.
        	packageInfo = activity.getPackageManager().getPackageInfo("com.qualatec.piaolala", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	packageInfo = null;
            e.printStackTrace();
        }
        
        if(packageInfo == null){
        	NetUtil.downloadPiaolala(activity);
        	Toast.makeText(activity, "开始下载票拉拉", Toast.LENGTH_LONG).show();
        }else {
	        try
	        {
	        	Intent intent = new Intent();
	    		// The splash screen is started by explicit component with FLAG_ACTIVITY_NEW_TASK.
	    		// Any exception from startActivity only shows a failure toast.
	    		ComponentName component = new ComponentName("com.qualatec.piaolala", "com.qualatec.piaolala.ui.SplashActivity");
	    		intent.setComponent(component);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		activity.startActivity(intent);
	        }
	        catch (Exception e)
	        {
	        	 Toast.makeText(activity.getApplicationContext(), "启动票拉拉失败", Toast.LENGTH_LONG).show();
	        }
        }
    }
	/**
	 * Acts only on a ticket with no desc and at least one ticketList entry. COMMOM sends the
	 * changeID of entry 0. MOBILE sends the changeID of entry 1 and does nothing with fewer than two
	 * entries. Any other type does nothing.
	 */
	public static void exchangeTicket(Context context,int type,TicketInfo ticket) {
		
		if (ticket!=null&&ticket.desc==null&&ticket.ticketList.size()>0) {
			switch (type) {
			case EXCHANGE_TYPE_COMMON:
				// sendSMS returning true only means the message was passed to SmsManager, so the
				// success toast does not confirm delivery.
				if(SmsUtil.sendSMS(context, SettingUtil.SMS_NUMBER, ticket.ticketList.get(0).changeID)){
					Toast.makeText(context, "积分兑换成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, "积分兑换失败", Toast.LENGTH_LONG).show();
				}
				break;
			case EXCHANGE_TYPE_MOBILE:
				if(ticket.ticketList.size()<2){
					break;
				}
				if(SmsUtil.sendSMS(context, SettingUtil.SMS_NUMBER, ticket.ticketList.get(1).changeID)){
					Toast.makeText(context, "积分兑换成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, "积分兑换失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
		
	}

    
	public static void reportUseClicked(final Activity activity, final String clickType, final String clickTag){
		// Each report runs on a fresh thread, and its outcome never reaches the caller.
		new Thread(new Runnable(){
			@Override
			public void run() {
				BusinessManager.reportUseClicked(clickType,clickTag);
			}
		}).start();
	}

	/**
	 * @Title: reportUseSelected
	 * @Description: 上报用户选择结果
	 * @param activity
	 * @param cinemaID 影院ID
	 * @param commodityID 商品ID
	 * @return void
	 */
	public static void reportUseSelected(final Activity activity, final String cinemaID, final String commodityID){
		new Thread(new Runnable(){
			@Override
			public void run() {
				BusinessManager.reportUseSelected(cinemaID, commodityID);
			}
		}).start();
	}

	/**
	 * 
	 * @param activity
	 * @param cityCode 城市编码
	 * @return 若城市编码无效、网络获取异常，在缓存中亦无对应城市商品时，将返回null
	 */
	public static ArrayList<CinemasArea> getCinemasAreaList(Activity activity, String cityCode) {
		ArrayList<CinemasArea>cinemasAreas=null;
		
		newlyArea=DatabaseUtil.getInstance(activity.getApplicationContext()).getNewlyCinemasArea(cityCode);
		// When the cache has an area list, areas without cinemas are dropped and the recent area
		// goes first. For cached [A empty, B, C] the result is [B, C]; a recent area named B
		// replaces B's cinemas, and one named X gives [X, B, C]. The list returned is the cached
		// list itself, so these changes stay in the cache. On a repeat call with the same recent
		// area, the first area already carries its name, so it is not inserted twice.
		if(CacheData.cinemasAreaInfo.get(cityCode)!=null&&CacheData.cinemasAreaInfo.get(cityCode).areaList!=null){
			cinemasAreas = filterCinemasArea(CacheData.cinemasAreaInfo.get(cityCode).areaList);
			if(newlyArea!=null&&newlyArea.cinemasList!=null&&newlyArea.cinemasList.size()>0&&cinemasAreas!=null&&cinemasAreas.size()>0){
				if(cinemasAreas.get(0).areaName.equals(newlyArea.areaName)){
					cinemasAreas.get(0).cinemasList=newlyArea.cinemasList;
				}else{
					cinemasAreas.add(0, newlyArea);
				}
			}
		}else if (newlyArea!=null&&newlyArea.cinemasList!=null&&newlyArea.cinemasList.size()>0) {
			cinemasAreas = new ArrayList<CinemasArea>();
			cinemasAreas.add(0, newlyArea);
		}
		return cinemasAreas;
	}
	
	//删除不能用的影院
	private static ArrayList<CinemasArea> filterCinemasArea(ArrayList<CinemasArea> cinemasAreas) {
		if (cinemasAreas!=null) {
			if (deleteList==null) {
				deleteList = new ArrayList<CinemasArea>();
			}
			deleteList.clear();			
			// Empty areas are gathered first and removed after the loop, since removing inside the
			// for-each would throw ConcurrentModificationException. The list passed in is changed
			// in place.
			for (CinemasArea cinemasArea : cinemasAreas) {
				if (cinemasArea.cinemasList==null||cinemasArea.cinemasList.size()<=0) {					
					deleteList.add(cinemasArea);
				}
			}
			cinemasAreas.removeAll(deleteList);
		}else {
			cinemasAreas=null;
		}
		return cinemasAreas;
	}
	
	public static void loadCityList(Handler mHandler) {
		if (mHandler!=null) {
			handler=mHandler;
			// LOAD_CITY_BEGIN is sent before the task starts. Each call replaces loadCityTask, so
			// stopLoadCityList cancels only the latest load.
			handler.sendEmptyMessage(LOAD_CITY_BEGIN);
			loadCityTask= new LoadCityTask();
			loadCityTask.execute("");
		}
	}
	public static void stopLoadCityList() {
		if (loadCityTask!=null) {
			// A cancelled AsyncTask skips onPostExecute, so LOAD_CITY_SUCCESS is not sent for it.
			loadCityTask.cancel(true);
		}
	}
	private static class LoadCityTask extends AsyncTask<String, Void, String> {
		
		public LoadCityTask() {
			super();
		}

		@Override
		protected String doInBackground(String... params) {
			// Fills CacheData.cityInfo unless it already holds a success result. The result is
			// discarded, so success is signalled whatever errCode came back.
			BusinessManager.getCityInfo(true,false);
			return "";
		}
		@Override
		protected void onPostExecute(String result) {		
			handler.sendEmptyMessage(LOAD_CITY_SUCCESS);
			super.onPostExecute(result);
		}
	}
 
	public static void callPhone(Context context,String phoneNum) {
		// The CALL action dials at once rather than opening the dialer. Any exception is only
		// logged.
		try {
			/* 直接拨打电话 */
			Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phoneNum));
			context.startActivity(myIntentDial);
		} catch (Exception e) {
			Log.e(TAG, "callPhone:"+e.toString());
		}	
		
	}
	private static boolean isPhoneNumberValid(String phoneNumber) {   
		boolean isValid = false;
		String expression="^//(?(//d{3})//)?[- ]?(//d{3})[- ]?(//d{5})$";   
		String expression2="^//(?(//d{3})//)?[- ]?(//d{4})[- ]?(//d{4})$";  
		Pattern pattern = Pattern.compile(expression);   
		Matcher matcher = pattern.matcher(phoneNumber); 		
		Pattern pattern2 = Pattern.compile(expression2);   
		Matcher matcher2 = pattern2.matcher(phoneNumber);   
		if(matcher.matches()||matcher2.matches()){   
			isValid = true;   
		}
		return isValid;   
	} 

}
