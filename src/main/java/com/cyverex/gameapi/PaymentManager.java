package com.cyverex.gameapi;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

/**
 * Hands purchases to the platform that GameAPI.setup gives it.
 */
public class PaymentManager {
	private static PaymentManager _instance = null;
	public PlatformService platform;

	public static PaymentManager instance() {
		if (_instance == null) {
			_instance = new PaymentManager();
		}
		return _instance;
	}

	public String purchase(StoreItem item, ActionListener listener) {
		return platform.purchase(item, listener);
	}

	/**
	 * Whether a payment takes over the exit; none does on this channel.
	 */
	public boolean onExit() {
		return false;
	}
}
