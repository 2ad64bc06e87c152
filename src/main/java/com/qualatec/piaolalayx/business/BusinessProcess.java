/*
 * Builds JSON request messages for a cinema listing and ticket backend, sends them through
 * NetUtil.sendMessage, and turns the JSON replies into data objects. Each request method sets an
 * OP code and identifying fields, then checks two layers: the transport error code from NetUtil,
 * and a RESULTCODE of "0" inside the reply body. A transport failure copies the Response's errCode
 * and desc, while a non-"0" result sets ERRCODE_DATA_FAILURE with the server's RESULTDESC.
 * Successful replies are walked by private parse helpers that nest areas into cinemas and films
 * into per-day showings. The usage reports and version check build a device id from
 * BusinessManager.appTokenId, which PushManager.setPushEnable fills in.
 */
package com.qualatec.piaolalayx.business;

import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.CinemasAreaInfo;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.CityInfoDetail;
import com.qualatec.piaolalayx.business.data.FilmInfo;
import com.qualatec.piaolalayx.business.data.StreakDetail;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.Ticket;
import com.qualatec.piaolalayx.business.data.TicketInfo;
import com.qualatec.piaolalayx.business.data.VersionInfo;
import com.qualatec.piaolalayx.network.NetUtil;
import com.qualatec.piaolalayx.network.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *          业务逻辑处理类
 */
public class BusinessProcess {
	/**
	 * Sent as ORGID in every request except the two usage reports.
	 */
	private static String ORGID = "000000"; // 机构ID
	/**
	 * Sent as CHANNELID in the cinema, showing, ticket and version requests, but not in the city
	 * list or the usage reports.
	 */
	private static String CHANNELID = "900059"; // 渠道号
	
	/**
	 * 请求城市列表
	 */
	public static CityInfo requestCityInfo(boolean md5) {
		// Null comes back on a JSONException and also whenever parseCityInfo yields null, so
		// callers must test for null before reading errCode.
		CityInfo cityInfo = null;
		try {
			JSONObject request = new JSONObject();
			request.putOpt("OP", "2101");
			request.putOpt("ORGID", ORGID);
			Response response = NetUtil.sendMessage(request, md5);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS) {
				// getString throws if RESULTCODE is absent, which lands in the catch and makes the
				// whole result null rather than a data-failure object.
				if (response.response != null && "0".equals(response.response.getString("RESULTCODE"))) {
					cityInfo = parseCityInfo(response.response);
				} else {
					// A CityInfo exists on the failure path only to carry the error code; desc
					// stays unset when the reply had no body.
					cityInfo = new CityInfo();
					cityInfo.errCode = NetUtil.ERRCODE_DATA_FAILURE;
					if (response.response != null)
						cityInfo.desc = response.response.optString("RESULTDESC");
				}
			} else {
				cityInfo = new CityInfo();
				cityInfo.errCode = response.errCode;
				cityInfo.desc = response.desc;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards any partly built object so a parse error is reported only as null.
			cityInfo = null;
		}
		return cityInfo;
	}
	
	// 解析城市列表的JSONObject对象
	private static CityInfo parseCityInfo(JSONObject response) {
		CityInfo cityInfo = null;
		try {
			JSONArray hotCitys = response.getJSONArray("HOTCITYLIST");
			JSONArray usualCitys = response.getJSONArray("USUALCITYLIST");
			// When both arrays are empty the result is null, not an empty CityInfo; one empty
			// array with one filled array still gives an object with one empty list. A missing key
			// makes getJSONArray throw, and the catch below also leaves null.
			if (hotCitys.length() == 0 && usualCitys.length() == 0) return cityInfo;
			ArrayList<CityInfoDetail> hotCityList = new ArrayList<CityInfoDetail>();
			for (int i=0; i < hotCitys.length(); i++) {
				// Each element must be an object with CITYNAME, CITYCODE and PINGCODE; one missing
				// key throws and discards both lists.
				JSONObject hotCity = (JSONObject) hotCitys.get(i);
				CityInfoDetail hotCityData = new CityInfoDetail();
				hotCityData.cityName = hotCity.getString("CITYNAME");
				hotCityData.cityCode = hotCity.getString("CITYCODE");
				hotCityData.pingCode = hotCity.getString("PINGCODE");
				hotCityList.add(hotCityData);
			}
			ArrayList<CityInfoDetail> usualCityList = new ArrayList<CityInfoDetail>();
			for (int i=0; i < usualCitys.length(); i++) {
				JSONObject usualCity = (JSONObject) usualCitys.get(i);
				CityInfoDetail usualCityData = new CityInfoDetail();
				usualCityData.cityName = usualCity.getString("CITYNAME");
				usualCityData.cityCode = usualCity.getString("CITYCODE");
				usualCityData.pingCode = usualCity.getString("PINGCODE");
				usualCityList.add(usualCityData);
			}
			// The CityInfo is created only after both loops finish, so a parse failure part way
			// through never returns half-filled lists.
			cityInfo = new CityInfo();
			cityInfo.hotCitys = hotCityList;
			cityInfo.usualCitys = usualCityList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityInfo;
	}
	
	/**
	 * 请求影院列表
	 */
	public static CinemasAreaInfo requestCinemasInfo(String cityCode, boolean md5) {
		// Created before the call so every branch can fill it; the catch swaps it for null.
		CinemasAreaInfo cinemasInfo = new CinemasAreaInfo();
		try {
			JSONObject request = new JSONObject();
			request.put("OP", "2102");
			request.put("CITYCODE", cityCode);
			request.put("ORGID", ORGID);
			request.put("CHANNELID", CHANNELID);
			Response response = NetUtil.sendMessage(request, md5);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS) {
				if (response.response != null && "0".equals(response.response.getString("RESULTCODE"))) {
					JSONObject returnedMsg = response.response;
					// parseArea returns null on a parse failure, and this branch sets no errCode,
					// so callers must also test areaList for null.
					cinemasInfo.areaList = parseArea(returnedMsg.getJSONArray("AREALIST"));
				} else {
					cinemasInfo.errCode = NetUtil.ERRCODE_DATA_FAILURE;
					if (response.response != null)
						cinemasInfo.desc = response.response.optString("RESULTDESC");
				}
			} else {
				cinemasInfo.errCode = response.errCode;
				cinemasInfo.desc = response.desc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the city request, any exception, not only a JSON one, is caught and turned
			// into null.
			cinemasInfo = null;
		}
		return cinemasInfo;
	}
		
	// 解析区域信息
	private static ArrayList<CinemasArea> parseArea(JSONArray areaList) {
		try {
			ArrayList<CinemasArea> areaDataList = new ArrayList<CinemasArea>();
			for(int i=0; i < areaList.length(); i++) {
				JSONObject areaData = areaList.getJSONObject(i);
				CinemasArea areaListData = new CinemasArea();
				areaListData.areaCode = areaData.getString("AREACODE");
				areaListData.areaName = areaData.getString("AREANAME");
				JSONArray cinemasList = areaData.getJSONArray("CINEMALIST");
				// If an area's cinema list fails to parse, that area is still added with a null
				// cinemasList; only a failure in the area's own fields drops the whole list to
				// null.
				areaListData.cinemasList = parseCinemas(cinemasList);
				areaDataList.add(areaListData);
			}
			return areaDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 解析区域影院信息
	private static ArrayList<CinemasDetail> parseCinemas(JSONArray cinemasList) {
		try {
			ArrayList<CinemasDetail> cinemasDataList = new ArrayList<CinemasDetail>();
			for(int i=0; i < cinemasList.length(); i++) {
				JSONObject cinemas = cinemasList.getJSONObject(i);
				CinemasDetail cinemasData = new CinemasDetail();
				cinemasData.cinemasCode = cinemas.getString("CINEMACODE");
				cinemasData.cinemasName = cinemas.getString("CINEMANAME");
				cinemasData.cinemasAdd = cinemas.getString("CINEMAADDREDSS");
				String changeFlag = cinemas.getString("CHANGEFLAG");
				// Any value other than "0" counts as a change: "1" gives true, "" gives true, only
				// "0" gives false.
				cinemasData.changeFlag = !"0".equals(changeFlag);
				cinemasDataList.add(cinemasData);
			}
			return cinemasDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 请求场次列表
	 */
	public static StreakInfo requestStreakInfo(String cityCode, String cinemaCode,
			String choiceCategory, boolean md5) {
		StreakInfo streakInfo = new StreakInfo();
		try {
			JSONObject request = new JSONObject();
			request.put("OP", "2103");
			request.put("CITYCODE", cityCode);
			// A null cinema code leaves CINEMACODE out of the request entirely.
			if (cinemaCode != null) request.put("CINEMACODE", cinemaCode);
			request.put("TIMEFLAG", choiceCategory);
			request.put("ORGID", ORGID);
			request.put("CHANNELID", CHANNELID);
			Response response = NetUtil.sendMessage(request, md5);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS) {
				if (response.response != null && "0".equals(response.response.getString("RESULTCODE"))) {
					JSONObject returnedMsg = response.response;
					// Both dates are required; if either is missing the catch turns the whole
					// StreakInfo into null.
					streakInfo.currentDate = returnedMsg.getString("CURRENTDATE");
					streakInfo.tomoDate = returnedMsg.getString("TOMODATE");
					// A null filmList here means a parse failure inside the films, with errCode
					// left unchanged.
					streakInfo.filmList = parseFilmList(returnedMsg.getJSONArray("FILMLIST"));
				} else {
					streakInfo.errCode = NetUtil.ERRCODE_DATA_FAILURE;
					if (response.response != null)
						streakInfo.desc = response.response.optString("RESULTDESC");
				}
			} else {
				streakInfo.errCode = response.errCode;
				streakInfo.desc = response.desc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			streakInfo = null;
		}
		return streakInfo;
	}
	
	// 解析影片列表信息
	private static ArrayList<FilmInfo> parseFilmList(JSONArray filmList) {
		try {
			ArrayList<FilmInfo> filmDataList = new ArrayList<FilmInfo>();
			for(int i=0; i< filmList.length(); i++) {
				JSONObject filmData = filmList.getJSONObject(i);
				FilmInfo filmListData = new FilmInfo();
				filmListData.filmID = filmData.getString("FILMID");
				filmListData.filmName = filmData.getString("FILMNAME");
				filmListData.filmType = filmData.getString("FILMTYPE");
				JSONArray dayStreak = filmData.getJSONArray("TODAYSTREAKS");
				// Today's and tomorrow's showings are parsed independently, so either list can be
				// null while the film is kept; a missing TODAYSTREAKS or TOMOSTREAKS key instead
				// fails the whole film list.
				filmListData.todayStreakList = parseStreakList(dayStreak);
				JSONArray tomoStreak = filmData.getJSONArray("TOMOSTREAKS");
				filmListData.tomoStreakList = parseStreakList(tomoStreak);
				filmDataList.add(filmListData);
			}
			return filmDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 解析场次列表
	private static ArrayList<StreakDetail> parseStreakList(JSONArray streakList) {
		try {
			ArrayList<StreakDetail> streakDataList = new ArrayList<StreakDetail>();
			for(int i=0; i < streakList.length(); i++) {
				JSONObject streakData = streakList.getJSONObject(i);
				StreakDetail streakListData = new StreakDetail();
				// Every field, including SALEPRICE, is kept as the raw string; no number
				// conversion happens here.
				streakListData.playTime = streakData.getString("STREAKPLAYTIME");
				streakListData.language = streakData.getString("FILMLANGUAGE");
				streakListData.type = streakData.getString("FILMTYPE");
				streakListData.salePrice = streakData.getString("SALEPRICE");
				streakDataList.add(streakListData);
			}
			return streakDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 请求商品列表
	 */
	public static TicketInfo requestTicketInfo(String cityCode, String cinemaID,
			boolean md5) {
		TicketInfo ticketInfo = new TicketInfo();
		try {
			JSONObject request = new JSONObject();
			// putOpt skips null values, so a null cityCode or cinemaID simply omits that field
			// instead of throwing.
			request.putOpt("OP", "2104");
			request.putOpt("CITYCODE", cityCode);
			request.putOpt("CINEMAID", cinemaID);
			request.putOpt("ORGID", ORGID);
			request.putOpt("CHANNELID", CHANNELID);
			Response response = NetUtil.sendMessage(request, md5);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS) {
				if (response.response != null && "0".equals(response.response.getString("RESULTCODE"))) {
					JSONArray ticketData = response.response.getJSONArray("TICKETLIST");
					// parseTicketInfo returns null on a parse failure, leaving ticketList null
					// with no errCode set.
					ticketInfo.ticketList = parseTicketInfo(ticketData);
				} else {
					ticketInfo.errCode = NetUtil.ERRCODE_DATA_FAILURE;
					if (response.response != null)
						ticketInfo.desc = response.response.optString("RESULTDESC");
				}
			} else {
				ticketInfo.errCode = response.errCode;
				ticketInfo.desc = response.desc;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only JSONException is caught here; other exceptions propagate to the caller, unlike
			// the cinema, showing and version requests.
			ticketInfo = null;
		}
		return ticketInfo;
	}
	
	// 解析商品列表信息
	private static ArrayList<Ticket> parseTicketInfo(JSONArray ticketData) {
		try {
			ArrayList<Ticket> ticketDataList = new ArrayList<Ticket>();
			for(int i=0; i< ticketData.length(); i++) {
				JSONObject ticket = ticketData.getJSONObject(i);
				Ticket ticketInfo = new Ticket();
				ticketInfo.commodityID = ticket.getString("COMMODITYID");
				ticketInfo.commodityName = ticket.getString("COMMODITYNAME");
				ticketInfo.changeID = ticket.getString("CHANGEID");
				ticketDataList.add(ticketInfo);
			}
			return ticketDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 上报使用记录(点击)
	 */
	public static void requestReportUseClicked(String clickType, String clickTag) {
		// The device id depends on BusinessManager.appTokenId, so PushManager.setPushEnable needs
		// to run first for it to carry the push token.
		String imei = "001" + BusinessManager.appTokenId; // 设备号
		try {
			JSONObject request = new JSONObject();
			request.put("OP", "2105");
			request.put("IMEI", imei);
			request.put("CLICKTYPE", clickType);
			request.put("CLICKTAG", clickTag);
			// Signing is always off for reports, nothing is returned, and any failure is only
			// printed, so callers get no sign that the report was lost.
			Response response = NetUtil.sendMessage(request, false);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS && response.response != null) {
				// 结果未被使用
				if ("0".equals(response.response.getString("RESULTCODE"))) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上报使用记录(选择)
	 */
	public static void requestReportUseSelected(String cinemaID, String commodityID) {
		// Built the same way as in the click report, with the same dependency on the push token.
		String imei = "001" + BusinessManager.appTokenId; // 设备号
		try {
			JSONObject request = new JSONObject();
			request.put("OP", "2106");
			request.put("IMEI", imei);
			request.put("CINEMAID", cinemaID);
			request.put("COMMODITYID", commodityID);
			Response response = NetUtil.sendMessage(request, false);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS && response.response != null) {
				// 结果未被使用
				if ("0".equals(response.response.getString("RESULTCODE"))) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 版本更新检测
	 */
	public static VersionInfo requestVersionUpgrade(String version, String type, String display) {
		String imei = "001" + BusinessManager.appTokenId;
		VersionInfo versionInfo = new VersionInfo();
		try {
			JSONObject request = new JSONObject();
			request.put("OP", "0701");
			request.put("VERSION", version);
			// The type argument travels as BUILDFLAT and display as RESOLUTION.
			request.put("BUILDFLAT", type);
			request.put("IMEI", imei);
			request.put("RESOLUTION", display);
			request.putOpt("ORGID", ORGID);
			request.putOpt("CHANNELID", CHANNELID);
			Response response = NetUtil.sendMessage(request, false);
			if (response.errCode == NetUtil.ERRCODE_SUCCESS) {
				if (response.response != null && "0".equals(response.response.getString("RESULTCODE"))) {
					// optString yields an empty string for a missing field, so a success reply
					// without URL gives "" rather than an exception or null.
					versionInfo.versionInfo = response.response.optString("VERSIONINFO");
					versionInfo.versionContent = response.response.optString("VERSIONCONTENT");
					versionInfo.url = response.response.optString("URL");
				} else {
					versionInfo.errCode = NetUtil.ERRCODE_DATA_FAILURE;
					if (response.response != null)
						versionInfo.desc = response.response.optString("RESULTDESC");
				}
			} else {
				versionInfo.errCode = response.errCode;
				versionInfo.desc = response.desc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the request or the RESULTCODE check makes the result null.
			versionInfo = null;
		}
		return versionInfo;
	}
}
