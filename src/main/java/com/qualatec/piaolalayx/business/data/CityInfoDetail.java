/*
 * A city's code, its display name and a one-letter index such as "C", as filled in by
 * ImitationData.
 */
package com.qualatec.piaolalayx.business.data;

public class CityInfoDetail {
	public String cityCode;
	public String cityName;
	public String pingCode;
}
