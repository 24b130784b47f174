package com.cyverex.gameapi.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyverex.gameapi.GameAPI;

/**
 * Hands the chat's unread count (broadcast sobot_unreadCountBrocast, extra noReadCount) to the
 * game as response 9041 {"code":0,"data":count}.
 */
public class ShareSobotReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int noReadCount = intent.getIntExtra("noReadCount", 0);
		GameAPI.outputResponse(9041, GameAPI.formatCppData(0, noReadCount), null);
	}
}
