package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * Receives a response for the game instead of the native bridge.
 */
public interface ActionListener {
	void callback(int actionType, JSONObject data);
}
