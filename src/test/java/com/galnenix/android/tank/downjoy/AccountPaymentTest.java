/*
 * Drives the channel service through GameAPI the way the game would, and checks what comes back.
 * It covers login answers (response 13) to the game or to a listener, role data reaching the
 * channel and tracker logs, logout, and ordering a purchase with its payment dialog. It also
 * checks the rules that turn a StoreItem into a string and a price. Answers sent to the game sit
 * in ShadowGame.responses as "<actionType> <json>", and the listener here records the same shape,
 * so both paths compare as text.
 */
package com.galnenix.android.tank.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;

import com.cyverex.android.tank.AndroidDownjoyService;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.ShadowGame;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, role data, logout, purchase and the channel's defaults. */
public class AccountPaymentTest extends TankTestBase {
	private static final String ROLE = "{\"username\":\"Rex\",\"zoneid\":\"5\",\"zonename\":\"Five\",\"pid\":\"p1\","
			+ "\"userlv\":\"30\",\"regdate\":\"1700000000\",\"gameid\":\"777\"}";
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Records each callback in the same "<actionType> <data>" form that ShadowGame.responses uses,
	 * so listener answers can be compared as plain strings.
	 */
	private final ActionListener listener = new ActionListener() {
		@Override
		public void callback(int actionType, JSONObject data) {
			heard.add(actionType + " " + data);
		}
	};

	@Test
	public void loginAnswersTheGameWithTheAccount() throws Exception {
		ShadowGame.responses.clear();
		login("ann");
		String response = ShadowGame.responses.get(0);
		assertTrue(response.startsWith("13 "));
		// substring(3) drops the "13 " prefix, leaving only the JSON payload.
		JSONObject answer = new JSONObject(response.substring(3));
		JSONObject data = answer.getJSONObject("data");
		assertEquals(0, answer.getInt("code"));
		assertEquals("ann", data.getString("nickname"));
		assertTrue(data.getString("token").matches("[A-Za-z0-9_=-]+"));
		// 36 bytes encode to exactly 48 URL-safe Base64 characters, so a token of that length
		// decodes back to 36 bytes with no padding.
		assertEquals(36, Base64.decode(data.getString("token"), Base64.URL_SAFE).length);
		assertEquals("ADJ_", data.getString("pidPre"));
		assertEquals("", data.getString("sign"));
		assertEquals("4", data.getString("userType"));
		assertEquals(1, data.getInt("ifsendtoserver"));
		assertEquals("", data.getString("ext3"));
		ShadowGame.responses.clear();
		login("bob");
		assertTrue(ShadowGame.responses.get(0).contains("\"nickname\":\"bob\""));
		// The second login's answer must not carry the first one's pid, so each login gets its own
		// pid.
		assertTrue(!ShadowGame.responses.get(0).contains(data.getString("pid")));
	}

	@Test
	public void loginGoesToTheListenerAndCancelTellsIt() {
		ShadowGame.responses.clear();
		GameAPI.apiCall(30, "", listener);
		idle();
		tap("Cancel");
		// Cancel answers the listener with code 1 and no data.
		assertEquals(Arrays.asList("13 {\"code\":1}"), heard);
		GameAPI.apiCall(30, "", listener);
		idle();
		tap("Login");
		assertTrue(heard.get(1).startsWith("13 {\"code\":0,\"data\":{"));
		// When a listener is given, the login answer goes only to it, and nothing reaches the
		// game's response list.
		assertEquals(0, ShadowGame.responses.size());
		// Calling the service directly with a null first argument answers the listener with code
		// 1.
		new AndroidDownjoyService().login(null, listener);
		assertEquals("13 {\"code\":1}", heard.get(2));
	}

	@Test
	public void roleDataReachesDownjoyAndTheTrackerOnceInitialised() {
		GameAPI.isPTrackerInit = false;
		// Role data (9024) answers "" and is logged on the channel every time, but the tracker
		// logs only once GameAPI.isPTrackerInit is set.
		assertEquals("", call(9024, ROLE));
		assertTrue(logs("Downjoy").contains("role Rex (p1) level 30 zone 5 Five registered 1700000000"));
		assertEquals(0, logs("PTTracker").size());
		GameAPI.isPTrackerInit = true;
		call(9024, ROLE);
		assertEquals(Arrays.asList("user Rex (777) of p1 server 5 registered 1700000000 channel tank_downjoy_24"), logs("PTTracker"));
		// An empty regdate is logged as 0, and the tracker count rising to 2 shows that this call
		// reaches it as well.
		assertEquals("", call(9024, ROLE.replace("1700000000", "")));
		assertTrue(logs("Downjoy").contains("role Rex (p1) level 30 zone 5 Five registered 0"));
		assertEquals(2, logs("PTTracker").size());
	}

	@Test
	public void logoutTellsTheGameAndOpensLoginAgain() throws Exception {
		login("ann");
		ShadowGame.responses.clear();
		call(27, null);
		assertTrue(logs("Downjoy").contains("logout ann"));
		// Logout answers the game with 9013 and an empty payload. After 500 ms the login flow is
		// open again, so a second account can sign in, and its answer follows at index 1.
		assertEquals(Arrays.asList("9013 "), ShadowGame.responses);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		signIn("bob");
		assertTrue(ShadowGame.responses.get(1).contains("\"nickname\":\"bob\""));
	}

	@Test
	public void purchaseOrdersFromTheServerAndShowsThePayment() throws Exception {
		login("ann");
		call(9024, ROLE);
		call(11, "{\"id\":\"gold_pack_6\",\"name\":\"Gold\",\"description\":\"600 gold\",\"totalprice\":6.5,\"thirdpay\":\"1\","
				+ "\"gameid\":\"1001\",\"zoneid\":\"5\",\"userlv\":\"30\",\"userviplv\":\"2\",\"servertimestamp\":\"12345\",\"platformuid\":\"u9\"}");
		// Expected custom info, traced from the item: gameid 1001, zoneid 5, thirdpay "1" written
		// as "3th", userlv 30, viplv 2, timestamp 12345, uid u9, then 6 (no itemindex), 0 (tuType
		// off) and the price 6.5.
		String ext = "1001_5_3th_30_2_12345_u9_6_0_6.5_";
		// Index 1, because an earlier response sits before the login answer; umid is the pid that
		// login handed out.
		String umid = new JSONObject(ShadowGame.responses.get(1).substring(3)).optJSONObject("data").optString("pid");
		// The order request 8000 writes money with two decimals and takes roleId from the role
		// data's gameid (777), not from the item's 1001.
		assertEquals(Arrays.asList("8000 money=6.50&umid=" + umid + "&roleId=777&ext=" + ext), ShadowGame.requests);
		String shown = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Order and sign are each 32 word characters; the message also repeats ext and the role
		// data's zone, gameid and username.
		assertTrue(shown, shown.matches("6.50 for Gold \\(gold_pack_6\\)\norder \\w{32}\nsign \\w{32}\next " + ext + "\nzone 5 Five, role 777, user Rex"));
		tap("Cancel");
	}

	@Test
	@Config(shadows = ShadowRefusingServer.class)
	public void purchaseWithoutAnOrderShowsNoPayment() {
		login("ann");
		call(9024, ROLE);
		call(11, "{\"id\":\"gold_pack_6\",\"totalprice\":6.5}");
		// With no order from the server, the latest dialog is still the login one, so no payment
		// dialog was opened.
		assertEquals("Downjoy login", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The game's server when it makes no order. */
	@Implements(GameAPI.class)
	public static class ShadowRefusingServer extends ShadowGame {
		/**
		 * Every request to the game's server gets an empty answer.
		 */
		@Implementation
		public static String apiSendRequestToGame(int requestID, String url, String params) {
			return "";
		}
	}

	@Test
	public void customInfoAndPriceFollowTheirRules() throws Exception {
		AndroidDownjoyService service = new AndroidDownjoyService();
		JSONObject item = new JSONObject("{\"id\":\"gold_pack_6\",\"thirdpay\":\"0\",\"gameid\":\"1001\",\"zoneid\":\"5\",\"userlv\":\"30\","
				+ "\"userviplv\":\"2\",\"servertimestamp\":\"12345\",\"platformuid\":\"u9\",\"totalprice\":6.0}");
		// thirdpay "0" gives "and"; without itemindex the index field is 6, and tuType false gives
		// 0.
		assertEquals("1001_5_and_30_2_12345_u9_6_0_6.0_", service.formatDataCustomInfo(new StoreItem(item)));
		assertEquals(6.0, service.getTotalPrice(new StoreItem(item)), 0);
		// A null thirdpay also gives "and", as the next assertion shows.
		item.put("itemindex", "3").put("thirdpay", JSONObject.NULL);
		GameAPI.tuType = true;
		try {
			// With itemindex 3 and tuType on, those fields become 3 and 1. The price inside the
			// string stays 6.0, while getTotalPrice scales it by 100 to 600.0.
			assertEquals("1001_5_and_30_2_12345_u9_3_1_6.0_", service.formatDataCustomInfo(new StoreItem(item)));
			assertEquals(600.0, service.getTotalPrice(new StoreItem(item)), 0);
		} finally {
			// tuType is static, so it is reset even when an assertion fails; otherwise later tests
			// would still see it switched on.
			GameAPI.tuType = false;
		}
	}

	@Test
	public void channelDefaultsAnswerNothing() {
		// Each of these action types answers an empty string whatever the payload is.
		for (int actionType : new int[] { 12, 16, 9026, 9028, 9029, 24 }) {
			assertEquals("", call(actionType, "{\"userlv\":31}"));
		}
	}
}
