/*
 * Stand-in for the PTTracker analytics SDK (analytics are not rebuilt here): holds the appId
 * that PTPlatform.init read.
 */
package com.pttracker.engine.controller;

public class PTController {
	private static final PTController instance = new PTController();
	public String appId;

	public static PTController getInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}
}
