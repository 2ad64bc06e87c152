/*
 * One cinema: its code, name and address, plus the flag that ImitationData fills from isIntegral.
 */
package com.qualatec.piaolalayx.business.data;

public class CinemasDetail {
	public String cinemasCode;
	public String cinemasName;
	public String cinemasAdd;
	public boolean changeFlag;	// 通卡
}
