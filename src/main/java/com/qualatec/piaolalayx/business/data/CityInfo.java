/*
 * Response holding two separate lists of CityInfoDetail: hot cities and usual cities.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class CityInfo extends BusinessBaseData {
	public ArrayList<CityInfoDetail> hotCitys;	// 热门城市
	public ArrayList<CityInfoDetail> usualCitys;	// 常用城市
}
