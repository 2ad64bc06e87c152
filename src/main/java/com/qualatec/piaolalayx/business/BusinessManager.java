package com.qualatec.piaolalayx.business;

import com.qualatec.piaolalayx.business.data.CinemasAreaInfo;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.TicketInfo;
import com.qualatec.piaolalayx.business.data.VersionInfo;
import com.qualatec.piaolalayx.business.data.cache.CacheData;
import com.qualatec.piaolalayx.network.NetUtil;

public class BusinessManager
{ 
    public static String appTokenId = null;
    public static final String APPID = "001";

	public static final String STREAK_TIMEFLAG_TODAY = "1";			//今日场次
	public static final String STREAK_TIMEFLAG_TODAYTOMO = "2";		//包含今日、明日场次
	public static final String STREAK_TIMEFLAG_TOMO = "3";			//明日场次
	
	public static final String REPORT_CLICKTYPE_CINEMA = "10";		//影院列表
	public static final String REPORT_CLICKTYPE_FILM = "11";		//影片列表
	
	public static final int PUSH_INTERVAL = 15;		//消息轮询间隔

	/**
	 * @Title: getCityInfo
	 * @Description: 若有本地缓存，是否优先使用
	 * @param cache 是否需要缓存数据
	 * @param md5 是否MD5校验更新
	 * @return CityInfo
	 */
	synchronized public static CityInfo getCityInfo(boolean cache, boolean md5)
    {
		CityInfo cityInfo;
		
		if(cache){
			if(CacheData.cityInfo == null || CacheData.cityInfo.errCode != NetUtil.ERRCODE_SUCCESS){
				CacheData.cityInfo = BusinessProcess.requestCityInfo(md5);					
			}
		
			cityInfo = CacheData.cityInfo;
		}
		else{
			cityInfo = BusinessProcess.requestCityInfo(md5);
		}
        
        return cityInfo;
    }

	synchronized public static CinemasAreaInfo getCinemasInfo(String cityCode, boolean cache, boolean md5)
    {
		CinemasAreaInfo info;
		
		if(cache){
			// A fetched value is stored even when its errCode is nonzero.
			if(!CacheData.cinemasAreaInfo.containsKey(cityCode) || CacheData.cinemasAreaInfo.get(cityCode)==null || CacheData.cinemasAreaInfo.get(cityCode).errCode != NetUtil.ERRCODE_SUCCESS){
				CinemasAreaInfo value = BusinessProcess.requestCinemasInfo(cityCode,md5);
				CacheData.cinemasAreaInfo.put(cityCode, value);
			}			
			
			info = CacheData.cinemasAreaInfo.get(cityCode);
		}
		else{
			info = BusinessProcess.requestCinemasInfo(cityCode,md5);
		}
		
        return info;
    }
	
	/**
	 * @param cityCode  城市ID
	 * @param cinemasCode 影院ID
	 * @param timeFlag 场次标识
	 * @param cache 是否需要缓存数据
	 * @param md5 是否MD5校验更新
	 */
	synchronized public static StreakInfo getStreakInfo(String cityCode, String cinemasCode, String timeFlag, boolean cache, boolean md5)
    {
		// The key is the plain concatenation of both codes and timeFlag; for example, "0731", "15"
		// and "1" give "0731151", so each day's schedule is cached on its own.
		String key = cityCode+cinemasCode+timeFlag;
		StreakInfo info;
		
		if(cache){			
			if(!CacheData.streakInfo.containsKey(key) || CacheData.streakInfo.get(key)==null || CacheData.streakInfo.get(key).errCode != NetUtil.ERRCODE_SUCCESS){
				StreakInfo value = BusinessProcess.requestStreakInfo(cityCode, cinemasCode, timeFlag, md5);
				CacheData.streakInfo.put(key, value);
			}			
			
			info = CacheData.streakInfo.get(key);
		}
		else{
			info = BusinessProcess.requestStreakInfo(cityCode, cinemasCode, timeFlag,md5);
		}
		
		return info;
    }
	
	synchronized public static TicketInfo getTicket(String cityCode, String cinemaID, boolean cache, boolean md5)
    {
		// Keyed by cityCode followed by cinemaID.
		String key = cityCode + cinemaID;
		TicketInfo info;

		if(cache){			
			if(!CacheData.ticketInfo.containsKey(key) || CacheData.ticketInfo.get(key)==null|| CacheData.ticketInfo.get(key).errCode != NetUtil.ERRCODE_SUCCESS){
				TicketInfo value = BusinessProcess.requestTicketInfo(cityCode, cinemaID, md5);
				CacheData.ticketInfo.put(key, value);
			}			
			
			info = CacheData.ticketInfo.get(key);
		}
		else{
			info = BusinessProcess.requestTicketInfo(cityCode, cinemaID, md5);
		}
		
		return info;
    }
    
    /**
     * 
     * @param clickTypes
     * @param clickTag
     * @notice You need call this method in new thread. 
     */
    public static void reportUseClicked(String clickTypes, String clickTag){

		BusinessProcess.requestReportUseClicked(clickTypes, clickTag);
	}
	
    /**
     * 
     * @param cinemaID	影院ID
     * @param commodityID 商品ID
     * @notice You need call this method in new thread. 
     */
	public static void reportUseSelected(String cinemaID, String commodityID){

		BusinessProcess.requestReportUseSelected(cinemaID, commodityID);
	}
	/**
	 * 
	 * @param softVersion	 软件版本
	 * @param mobileOs		操作系统标识
	 * @param screenSize	屏幕尺寸
	 */
	public static VersionInfo versionUpgrade(String softVersion, String mobileOs, String screenSize){
		// Not synchronized and never cached, so every call makes a new request.
		return BusinessProcess.requestVersionUpgrade(softVersion, mobileOs, screenSize);
	}
}
