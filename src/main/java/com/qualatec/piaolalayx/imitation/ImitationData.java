/*
 * Builds hard-coded sample data in the same shapes that the response classes use: areas with
 * cinemas, hot and usual city lists, a one-film schedule and a version record. The public getters
 * put objects together through private helpers. Only getCityInfo keeps its result, in a static
 * field, so repeated calls return the same instance. The other getters build new objects on each
 * call. Each area built here holds exactly one cinema.
 */
package com.qualatec.piaolalayx.imitation;

import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.CityInfoDetail;
import com.qualatec.piaolalayx.business.data.FilmInfo;
import com.qualatec.piaolalayx.business.data.StreakDetail;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ImitationData {
	/**
	 * Null until the first getCityInfo call; after that, the same object is returned by every
	 * later call.
	 */
	private static CityInfo citys;

	
	/**
	 * 获取商圈、影院信息
	 * 
	 * @return
	 */
	public static ArrayList<CinemasArea> getAreaAndCinemaInfo() {
		// The same locals are reassigned for three areas. Each add call copies the current values
		// into new objects, so later reassignments leave earlier entries unchanged.
		ArrayList<CinemasArea> cinemasAreas = new ArrayList<CinemasArea>();
		String areaCode = "1";
		String areaName = "天心区";
		String cinemaAddress = "长沙市步行街沃尔玛超市4楼";
		String cinemasCode = "1";
		String cinemasName = "万达影城";
		// Becomes CinemasDetail.changeFlag; it is true for the first and third areas and false for
		// the second.
		boolean isIntegral = true;
		cinemasAreas.add(addCinemaAndAreas(areaCode, areaName, cinemaAddress, cinemasCode, cinemasName, isIntegral));
		
		areaCode = "2";
		areaName = "雨花区";
		cinemaAddress = "长沙市雨花区323号";
		cinemasCode = "10003";
		cinemasName = "雨花影城";
		isIntegral = false;
		cinemasAreas.add(addCinemaAndAreas(areaCode, areaName, cinemaAddress, cinemasCode, cinemasName, isIntegral));
		
		areaCode = "3";
		areaName = "芙蓉区";
		cinemaAddress = "长沙市芙蓉区525号";
		cinemasCode = "10004";
		cinemasName = "芙蓉影城";
		isIntegral = true;
		cinemasAreas.add(addCinemaAndAreas(areaCode, areaName, cinemaAddress, cinemasCode, cinemasName, isIntegral));
		
		return cinemasAreas;
	}

	/**
	 * 获取影院、商圈
	 * @param areaCode
	 * @param areaName
	 * @param cinemaAddress
	 * @param cinemasCode
	 * @param cinemasName
	 * @param isIntegral
	 * @return
	 */
	private static CinemasArea addCinemaAndAreas(String areaCode,
			String areaName, String cinemaAddress, String cinemasCode,
			String cinemasName, boolean isIntegral) {
		// Wraps a one-cinema list under the given area code and name.
		CinemasArea cinema = new CinemasArea();
		cinema.areaCode = areaCode;
		cinema.areaName = areaName;
		cinema.cinemasList = addCinemaDetailList(cinemaAddress, cinemasCode, cinemasName, isIntegral);
		return cinema;
	}

	/**
	 * 获得影院列表信息
	 * @param cinemaAddress
	 * @param cinemasCode
	 * @param cinemasName
	 * @param isIntegral
	 * @return
	 */
	private static ArrayList<CinemasDetail> addCinemaDetailList(
			String cinemaAddress, String cinemasCode, String cinemasName,
			boolean isIntegral) {
		// Returns a new list holding exactly one cinema built from the arguments.
		ArrayList<CinemasDetail> list = new ArrayList<CinemasDetail>();
		CinemasDetail cinema = new CinemasDetail();
		cinema.changeFlag = isIntegral;
		cinema.cinemasAdd = cinemaAddress;
		cinema.cinemasCode = cinemasCode;
		cinema.cinemasName = cinemasName;
		list.add(cinema);
		return list;
	}

	/**
	 * 获取热门城市信息
	 * 
	 * @return
	 */
	private static ArrayList<CityInfoDetail> addHotCityInfo() {
		// Two hot cities. Codes 3 and 7 also appear in the usual list, but as separate objects.
		ArrayList<CityInfoDetail> hot = new ArrayList<CityInfoDetail>();
		CityInfoDetail detail = new CityInfoDetail();
		detail.cityCode = "3";
		detail.cityName = "长沙";
		detail.pingCode = "C";
		hot.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "7";
		detail.cityName = "香港";
		detail.pingCode = "X";
		hot.add(detail);
		return hot;
	}

	/**
	 * 获取常在城市信息
	 * 
	 * @return
	 */
	private static ArrayList<CityInfoDetail> addUsualCitysInfo() {
		// Seven usual cities with codes 1 to 7, in order, and pingCode letters rising from A to X.
		ArrayList<CityInfoDetail> usual = new ArrayList<CityInfoDetail>();
		CityInfoDetail detail = new CityInfoDetail();
		detail.cityCode = "1";
		detail.cityName = "澳门";
		detail.pingCode = "A";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "2";
		detail.cityName = "北京";
		detail.pingCode = "B";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "3";
		detail.cityName = "长沙";
		detail.pingCode = "C";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "4";
		detail.cityName = "德州";
		detail.pingCode = "D";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "5";
		detail.cityName = "广州";
		detail.pingCode = "G";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "6";
		detail.cityName = "上海";
		detail.pingCode = "S";
		usual.add(detail);
		
		detail = new CityInfoDetail();
		detail.cityCode = "7";
		detail.cityName = "香港";
		detail.pingCode = "X";
		usual.add(detail);
		return usual;
	}

	// 城市信息
	public static CityInfo getCityInfo() {
		// The first call builds both lists. Later calls return the same object, so any changes a
		// caller makes to its lists persist for every other caller.
		if(citys == null){
			citys = new CityInfo();
			citys.hotCitys = addHotCityInfo();
			citys.usualCitys = addUsualCitysInfo();
		}
		
		return citys;
	}
	
	public static HashMap<String, StreakInfo> getStreakInfo(){
		// Returns a new map with one schedule stored under the key "31". errCode 0 matches
		// NetUtil.ERRCODE_SUCCESS. tomoDate is never set and stays null.
		HashMap<String, StreakInfo> map = new HashMap<String, StreakInfo>();
		StreakInfo streak = new StreakInfo();
		streak.currentDate = "2012年9月17日 星期一  14:04";
		streak.desc = "";
		streak.errCode = 0;
		streak.filmList = getFilmList();
		
		map.put("31", streak);
		return map;
	}

	/**
	 * One film whose today list holds three showings. tomoStreakList is set to null, so readers
	 * must null-check it.
	 */
	private static ArrayList<FilmInfo> getFilmList() {
		ArrayList<FilmInfo> films = new ArrayList<FilmInfo>();
		FilmInfo film = new FilmInfo();
		film.filmID = "1";
		film.filmName = "黑暗骑士的崛起";
		film.filmType = "动作/悬疑/战争";
		film.todayStreakList = getStreakDetail();
		film.tomoStreakList = null;
		films.add(film);
		return films;
	}

	private static ArrayList<StreakDetail> getStreakDetail() {
		// Three showings at 14:10, 17:10 and 20:10, all with the same language, the same type and
		// the price "120", stored as a string.
		ArrayList<StreakDetail> streaks = new ArrayList<StreakDetail>();
		StreakDetail streak = new StreakDetail();
		streak.language = "英语";
		streak.playTime = "14:10";
		streak.salePrice = "120";
		streak.type = "IMAX";
		streaks.add(streak);
		
		streak = new StreakDetail();
		streak.language = "英语";
		streak.playTime = "17:10";
		streak.salePrice = "120";
		streak.type = "IMAX";
		streaks.add(streak);
		
		streak = new StreakDetail();
		streak.language = "英语";
		streak.playTime = "20:10";
		streak.salePrice = "120";
		streak.type = "IMAX";
		streaks.add(streak);
		
		return streaks;
	}
	
	
	
	/**
	 * Builds a new record on each call. Only url, versionContent and versionInfo "2" are set, so
	 * errCode stays 0 and desc stays null by field defaults.
	 */
	public static VersionInfo getVersion(){
		VersionInfo version = new VersionInfo();
		version.url = "http://www.baidu.com";
		version.versionContent = "更新内容";
		version.versionInfo = "2";
		return version;
	}
}
