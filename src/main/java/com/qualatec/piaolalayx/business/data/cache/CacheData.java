/*
 * Process-wide static store for fetched data: one CityInfo plus String-keyed maps of areas,
 * schedules and ticket types. cityInfo starts null, so readers must check it before use. The maps
 * are plain HashMaps with no synchronization in this class.
 */
package com.qualatec.piaolalayx.business.data.cache;

import com.qualatec.piaolalayx.business.data.CinemasAreaInfo;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.TicketInfo;

import java.util.HashMap;

public class CacheData {

	//  总的数据，通过当前城市代号去查询各自的信息
	// 当前城市信息
	public static CityInfo cityInfo = null;
	// 各个城市影院、商圈的数据信息
	public static HashMap<String, CinemasAreaInfo> cinemasAreaInfo = new HashMap<String, CinemasAreaInfo>();
	// 排期信息
	public static HashMap<String, StreakInfo> streakInfo = new HashMap<String, StreakInfo>();
	// 票种信息
	public static HashMap<String, TicketInfo> ticketInfo = new HashMap<String, TicketInfo>();

}
