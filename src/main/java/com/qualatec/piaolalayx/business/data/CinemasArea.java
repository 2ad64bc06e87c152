/*
 * One business area: its code, its name and the cinemas inside it.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class CinemasArea {
	public String areaCode;
	public String areaName;
	public ArrayList<CinemasDetail> cinemasList;
}
