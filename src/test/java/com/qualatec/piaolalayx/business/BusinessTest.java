/*
 * Tests the request and cache rules beneath the business layer against the served data: server
 * error reasons, caching of transport errors, rejection of malformed entries, schedule cache keys,
 * image downloads without a length, the order of cinema areas, and which ticket an exchange texts.
 */
package com.qualatec.piaolalayx.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import com.qualatec.piaolalayx.StandInTest;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.CinemasAreaInfo;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.Ticket;
import com.qualatec.piaolalayx.business.data.TicketInfo;
import com.qualatec.piaolalayx.business.data.cache.CacheData;
import com.qualatec.piaolalayx.network.NetUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import standin.StandIn;

/** The rules the jobs rest on: replies, cache, the cinema list and the exchange. */
public class BusinessTest extends StandInTest {

	@Test
	public void aFailedResultCodeKeepsTheServersReason() {
		// City 9999 is not in the served data, so the reply carries a data-failure code, the
		// server's text as desc, and no area list.
		CinemasAreaInfo info = BusinessProcess.requestCinemasInfo("9999", false);
		assertEquals(NetUtil.ERRCODE_DATA_FAILURE, info.errCode);
		assertEquals("unknown city: 9999", info.desc);
		assertNull(info.areaList);
	}

	@Test
	public void aTransportErrorIsCachedThenFetchedAgain() throws Exception {
		int port = standIn.port();
		// With the server stopped, the next fetch fails at transport level. The finally block
		// restarts it on the same port so the system properties stay valid for later tests.
		standIn.stop();
		try {
			assertEquals(NetUtil.ERRCODE_EXCEPTION, BusinessManager.getCityInfo(true, false).errCode);
			// The failed reply is still cached, with a description.
			assertNotNull(CacheData.cityInfo.desc);
		} finally {
			standIn = StandIn.start(dataFile, port);
		}
		// A later call with the same arguments fetches again instead of returning the cached
		// failure.
		assertEquals(0, BusinessManager.getCityInfo(true, false).errCode);
		assertEquals(3, CacheData.cityInfo.hotCitys.size());
	}

	@Test
	public void aMalformedEntryLeavesNoList() throws Exception {
		JSONObject data = sample();
		// Removing CHANGEID from one entry leaves the whole ticket list null, while the request
		// itself still succeeds with code 0.
		data.getJSONObject("TICKETS").getJSONObject("0731").getJSONArray("C01").getJSONObject(1).remove("CHANGEID");
		useData(data);
		TicketInfo ticket = BusinessProcess.requestTicketInfo("0731", "C01", false);
		assertEquals(0, ticket.errCode);
		assertNull(ticket.ticketList);
	}

	@Test
	public void schedulesAreCachedByCityCinemaAndDayAndRefetchedOnError() throws Exception {
		StreakInfo first = BusinessManager.getStreakInfo("0731", "C01", "1", true, false);
		// The cache key joins city, cinema and day flag: "0731" + "C01" + "1".
		assertSame(first, CacheData.streakInfo.get("0731C011"));
		useData(new JSONObject());
		// With empty data, the cached day-1 result comes back as the same object, while day 3,
		// never cached, fails.
		assertSame(first, BusinessManager.getStreakInfo("0731", "C01", "1", true, false));
		assertEquals(NetUtil.ERRCODE_DATA_FAILURE, BusinessManager.getStreakInfo("0731", "C01", "3", true, false).errCode);

		// C02's failure is not kept: once the sample data is back, the same call succeeds.
		assertEquals(NetUtil.ERRCODE_DATA_FAILURE, BusinessManager.getStreakInfo("0731", "C02", "1", true, false).errCode);
		useData(sample());
		assertEquals(0, BusinessManager.getStreakInfo("0731", "C02", "1", true, false).errCode);
	}

	@Test
	public void anImageOfUnknownLengthIsKept() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Length 0 in sendResponseHeaders means chunked transfer with no Content-Length, so
			// the download must read until the stream ends and write all three bytes.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		server.start();
		File image = new File("target/image.png");
		try {
			NetUtil.saveImageFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", image.getPath());
		} finally {
			server.stop(0);
		}
		assertEquals(3, image.length());
	}

	/**
	 * Renders each area as its name followed by its cinema count, e.g. "芙蓉区2", joined by spaces.
	 */
	private static String names(ArrayList<CinemasArea> areas) {
		StringBuilder names = new StringBuilder();
		for (CinemasArea area : areas) {
			names.append(area.areaName).append(area.cinemasList.size()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void theRecentGroupLeadsOnceAndEmptyAreasAreDropped() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		DatabaseUtil db = DatabaseUtil.getInstance(activity);
		db.saveNewlyCinemasArea(cinema("C03", "岳麓山影院"), "0731");
		// With only a recent cinema stored and no city data fetched, the list is just the recent
		// group with one entry.
		assertEquals("常去影院1", names(BusinessHandler.getCinemasAreaList(activity, "0731")));

		BusinessManager.getCinemasInfo("0731", true, false);
		// Once city 0731 is fetched, its areas follow the recent group, and areas without cinemas
		// do not appear.
		assertEquals("常去影院1 芙蓉区2 岳麓区1", names(BusinessHandler.getCinemasAreaList(activity, "0731")));
		db.saveNewlyCinemasArea(cinema("C01", "芙蓉影城"), "0731");
		// A second recent cinema grows the leading group to two instead of adding another group.
		assertEquals("常去影院2 芙蓉区2 岳麓区1", names(BusinessHandler.getCinemasAreaList(activity, "0731")));
	}

	private static String exchange(int type, TicketInfo ticket) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clearing the shadow first means a null result shows that this exchange sent nothing.
		sms.clearLastSentTextMessageParams();
		BusinessHandler.exchangeTicket(Robolectric.buildActivity(Activity.class).get(), type, ticket);
		return sms.getLastSentTextMessageParams() == null ? null : sms.getLastSentTextMessageParams().getText();
	}

	@Test
	public void theExchangeTypePicksTheTicket() {
		TicketInfo ticket = new TicketInfo();
		ticket.ticketList = new ArrayList<Ticket>();
		for (String id : new String[] { "X1", "X2" }) {
			Ticket t = new Ticket();
			t.changeID = id;
			ticket.ticketList.add(t);
		}
		assertEquals("X1", exchange(BusinessHandler.EXCHANGE_TYPE_COMMON, ticket));
		assertEquals("X2", exchange(BusinessHandler.EXCHANGE_TYPE_MOBILE, ticket));
		// Type 7 is past the list, so nothing is sent. The same holds for MOBILE once the second
		// ticket is removed, and for any type once desc marks a failure.
		assertNull(exchange(7, ticket));
		ticket.ticketList.remove(1);
		assertNull(exchange(BusinessHandler.EXCHANGE_TYPE_MOBILE, ticket));
		ticket.desc = "失败";
		assertNull(exchange(BusinessHandler.EXCHANGE_TYPE_COMMON, ticket));
	}
}
