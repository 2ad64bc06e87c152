/*
 * Response carrying the list of ticket types.
 */
package com.qualatec.piaolalayx.business.data;

import java.util.ArrayList;

public class TicketInfo extends BusinessBaseData {
	public ArrayList<Ticket> ticketList;
}
