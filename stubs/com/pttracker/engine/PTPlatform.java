/*
 * Stand-in for the PTTracker analytics SDK (analytics are not rebuilt here): init reads the appId
 * from assets/PTTrackerSDK.xml and reports 0.
 */
package com.pttracker.engine;

import android.content.Context;

import com.pttracker.engine.controller.PTController;
import com.pttracker.manager.AnalyticsManager;

import javax.xml.parsers.DocumentBuilderFactory;

public class PTPlatform {
	private static final PTPlatform instance = new PTPlatform();
	private final AnalyticsManager analyticsManager = new AnalyticsManager();

	public interface PlatformInitCompleteCallback {
		void onPlatformInitComplete(int status);
	}

	public static void init(Context context, PlatformInitCompleteCallback callback) throws Exception {
		PTController.getInstance().appId = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(context.getAssets().open("PTTrackerSDK.xml"))
				.getElementsByTagName("appId").item(0).getTextContent();
		callback.onPlatformInitComplete(0);
	}

	public static PTPlatform getInstance() {
		return instance;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}
}
