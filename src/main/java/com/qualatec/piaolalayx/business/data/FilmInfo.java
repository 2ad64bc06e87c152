/*
 * One film with its ID, name and type, plus separate showtime lists for today and tomorrow;
 * ImitationData leaves the tomorrow list null.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class FilmInfo{
	public String filmID;
	public String filmName;
	public String filmType;
	public ArrayList<StreakDetail> todayStreakList;
	public ArrayList<StreakDetail> tomoStreakList;
}
