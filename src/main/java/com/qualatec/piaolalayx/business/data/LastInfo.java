package com.qualatec.piaolalayx.business.data;

public class LastInfo {
	public String cityCode = "";
	public String cinameCode = "";
	public String cinemaName = "";
	
	public LastInfo(String cityCode, String cinameCode, String cinemaName) {
		super();
		this.cityCode = cityCode;
		this.cinameCode = cinameCode;
		this.cinemaName = cinemaName;
	}
	
	
}
