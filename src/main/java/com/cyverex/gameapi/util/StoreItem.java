package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * The purchase the game sends with action 11. Each getter reads the key named after it without
 * "get", in lower case; a missing key gives "" (0.0 for the price).
 */
public class StoreItem {
	private JSONObject data;

	public StoreItem(JSONObject data) {
		this.data = data;
	}

	public String getID() {
		return data.optString("id");
	}

	public String getName() {
		return data.optString("name");
	}

	public String getDescription() {
		return data.optString("description");
	}

	public double getTotalPrice() {
		return data.optDouble("totalprice", 0);
	}

	public String itemIndex() {
		return data.optString("itemindex");
	}

	public String getThirdPay() {
		return data.optString("thirdpay");
	}

	public String getGameID() {
		return data.optString("gameid");
	}

	public String getZoneID() {
		return data.optString("zoneid");
	}

	public String getUserLv() {
		return data.optString("userlv");
	}

	public String getUserVIPLv() {
		return data.optString("userviplv");
	}

	public String getServerTimestamp() {
		return data.optString("servertimestamp");
	}

	public String getPlatformUID() {
		return data.optString("platformuid");
	}
}
