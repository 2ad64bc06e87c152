/*
 * One ticket type: its commodity ID, its name and a change ID.
 */
package com.qualatec.piaolalayx.business.data;

public class Ticket {
	public String commodityID;
	public String commodityName;
	public String changeID;
}
