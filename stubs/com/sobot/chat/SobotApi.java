/*
 * Stand-in for the Sobot customer-service chat SDK (no registry serves it; the chat service is
 * not rebuilt). Its calls are logged under the tag "Sobot"; the unread count is what it holds.
 */
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
	private static final String TAG = "Sobot";
	public static int unreadCount;

	public static void setNotificationFlag(Context context, boolean on, int smallIcon, int icon) {
		Log.i(TAG, "notification " + on + " icons " + smallIcon + " " + icon);
	}

	public static void initSobotChannel(Context context) {
		Log.i(TAG, "channel open");
	}

	public static void disSobotChannel(Context context) {
		Log.i(TAG, "channel closed");
	}

	public static void exitSobotChat(Context context) {
		Log.i(TAG, "chat exit");
	}

	public static void startSobotChat(Context context, Information info) {
		Log.i(TAG, "chat " + info);
	}

	public static int getUnreadMsg(Context context) {
		return unreadCount;
	}
}
