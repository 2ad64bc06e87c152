/*
 * Schedule response: the current date, the next date, and the films showing, each with its
 * showtimes.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class StreakInfo extends BusinessBaseData {
	public String currentDate;
	public String tomoDate;
	public ArrayList<FilmInfo> filmList;
}
