/*
 * Response holding a list of areas, where each area carries its own cinemas.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class CinemasAreaInfo extends BusinessBaseData {
	public ArrayList<CinemasArea> areaList;
}
