package com.qualatec.piaolalayx.ability;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualatec.piaolalayx.business.data.VersionInfo;

public class SettingUtil
{
    private SettingUtil()
    {
    	
    }
	/**
	 * The exchange SMS is always sent to this number.
	 */
	public static final String SMS_NUMBER = "10658999";
	/**
	 * Only "2g" and "3g" let LocationUtil.getCity perform a lookup.
	 */
	public static String NETWORK_STATUS="";
	
	public static VersionInfo version;//系统更新
	
	/**
	 * Returns true until saveFirstLogin has stored false.
	 */
	public static boolean isFirstLogin(Context context){
    	SharedPreferences sharePreferences = context.getSharedPreferences("piaolala_preferences", Context.MODE_PRIVATE);    
    	return sharePreferences.getBoolean("isFrist", true);
	}
	
	/**
	 * Does nothing for a null context. commit writes synchronously, so a following isFirstLogin
	 * call already sees false.
	 */
	public static void saveFirstLogin(Context context){
		if(context!=null){
			SharedPreferences sharePreferences = context.getSharedPreferences("piaolala_preferences", Context.MODE_PRIVATE);    
	    	SharedPreferences.Editor sharedata = sharePreferences.edit();
	    	sharedata.putBoolean("isFrist", false);
	    	sharedata.commit(); 
		}
	}
}
