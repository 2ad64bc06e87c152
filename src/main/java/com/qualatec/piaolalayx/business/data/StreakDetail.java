package com.qualatec.piaolalayx.business.data;

public class StreakDetail{
	// 时间
	public String playTime;
	// 类型
	public String type;
	// 价格
	public String salePrice;
	// 语言
	public String language;
}
