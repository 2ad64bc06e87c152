/*
 * Holds the last chosen city and cinema. The fields start as empty strings, but the constructor
 * overwrites all three with whatever is passed, null included.
 */
package com.qualatec.piaolalayx.business.data;

public class LastInfo {
	public String cityCode = "";
	public String cinemaCode = "";
	public String cinemaName = "";
	
	public LastInfo(String cityCode, String cinemaCode, String cinemaName) {
		super();
		this.cityCode = cityCode;
		this.cinemaCode = cinemaCode;
		this.cinemaName = cinemaName;
	}
	
	
}
