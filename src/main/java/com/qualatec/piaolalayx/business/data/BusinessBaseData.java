/*
 * Error code and description fields shared by every response type that extends this class.
 */
package com.qualatec.piaolalayx.business.data;

public class BusinessBaseData {
	public String desc;
	public int errCode;
}
