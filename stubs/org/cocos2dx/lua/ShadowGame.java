/*
 * Stand-in for the native game libcocos2dlua.so and its server: a Robolectric shadow that gives
 * GameAPI's three native methods a body. It prints and keeps what the game gets, answers 7003
 * with the SHA-1 (hex) of the config text and 7002 with that text (the config is kept as plain
 * XML), and keeps each server request and makes an order for it.
 */
package org.cocos2dx.lua;

import com.cyverex.gameapi.GameAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameAPI.class)
public class ShadowGame {
	/** What the game got, one "actionType json" line each. */
	public static final List<String> responses = new ArrayList<String>();
	/** What the server was asked, one "requestID params" line each. */
	public static final List<String> requests = new ArrayList<String>();

	@Implementation
	public static String callApiWithRetToGame(int actionType, String jsonData) throws JSONException {
		String text = new JSONObject(jsonData).optString("encryptstr");
		if (actionType == 7003) {
			return digest("SHA-1", text);
		}
		return actionType == 7002 ? text : "";
	}

	@Implementation
	public static void apiResponseToGame(int actionType, String jsonData) {
		String line = actionType + " " + jsonData;
		responses.add(line);
		System.out.println("game got " + line);
	}

	/** The game's server: an order with a fresh cpOrder, signed over the request and the order. */
	@Implementation
	public static String apiSendRequestToGame(int requestID, String url, String params) throws JSONException {
		String cpOrder = UUID.randomUUID().toString().replace("-", "");
		requests.add(requestID + " " + params);
		System.out.println("server got " + requestID + " " + params);
		return new JSONObject().put("cpOrder", cpOrder)
				.put("cpSign", digest("MD5", params + "&cpOrder=" + cpOrder)).toString();
	}

	private static String digest(String algorithm, String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
