/*
 * Stand-in for the PTTracker analytics SDK (analytics are not rebuilt here): the users it is
 * given are logged under the tag "PTTracker".
 */
package com.pttracker.manager;

import android.util.Log;

public class AnalyticsManager {
	public static class GameUserInfo {
		public String gameUserName;
		public String gameUserId;
		public String serverId;
		public String userId;
		public String registTime;
		public String channelId;

		@Override
		public String toString() {
			return "user " + gameUserName + " (" + gameUserId + ") of " + userId + " server " + serverId
					+ " registered " + registTime + " channel " + channelId;
		}
	}

	public void analyticsUser(int type, GameUserInfo info) {
		Log.i("PTTracker", info.toString());
	}
}
