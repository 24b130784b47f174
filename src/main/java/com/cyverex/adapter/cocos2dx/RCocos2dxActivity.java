/*
 * Base activity for Cocos2d-x games that calls each super lifecycle method and then passes the
 * event to the static GameAPI: pause, restart, start, stop, new intent, resume, activity results,
 * saved state, window focus and permission results. Activity results and saved state reach the
 * optional rActivityDelegate before GameAPI. The back key is sent to GameAPI instead of closing
 * the activity. The empty onMarket… methods are hooks for subclasses.
 */
package com.cyverex.adapter.cocos2dx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PermissionChecker;
import com.cyverex.gameapi.util.RActivityDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class RCocos2dxActivity extends Cocos2dxActivity {
	public Handler handler;
	/**
	 * True from the first resume until its delayed task runs, so resumes inside that 3-second
	 * window schedule no second response.
	 */
	private boolean resumeResponsePending = false; // 用于处理onResume重复调用

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void onMarketForLogin(JSONObject data) {
	}


	public void onMarketForPayment(JSONObject data) {
	}


	public void onMarketForPaymentSuccess(JSONObject data) {
	}

	public void onMarketForLaunch(JSONObject data) {
	}

	public void onMarketForBind(JSONObject data) {
	}

	public void onMarketForCreateRole(JSONObject json) {
	}

	public void onMarketForRegist(JSONObject data){}
	public void onMarketSetAccount(JSONObject json){}
	public void onMarketSDKInit(JSONObject data){}

	@Override
	protected void onPause() {
		super.onPause();
		GameAPI.onGamePause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameAPI.onGameRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
		GameAPI.onGameStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		GameAPI.onGameStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameAPI.onGameNewIntent(intent);
	}

	// 处理onResume重复调用
	@Override
	protected void onResume() {
		super.onResume();
		GameAPI.onGameResume();

		// Handler() binds to the looper of the calling thread, here the UI thread, so the task and
		// its write to the flag run on that thread.
		Handler handler = new Handler();
		if (!resumeResponsePending) { // 不存在才处理
			resumeResponsePending = true;
			// Example: resumes at 0 s and at 1 s give one 9003 response at 3 s; a resume at 4 s
			// schedules a new one.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GameAPI.outputResponse(9003, null, null);
					resumeResponsePending = false;
				}
			}, 3000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The delegate is a public field that may never be set, so null means it is skipped.
		if (null != rActivityDelegate) {
			rActivityDelegate.onActivityResult(requestCode, resultCode, intent);
		}
		System.out.println("RCocos2dxActivity onActivityResult");
		GameAPI.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != rActivityDelegate) {
			rActivityDelegate.onSaveInstanceState(outState);
		}
		GameAPI.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so the default handling never runs; the game gets
		// apiCall 14 with empty arguments.
		case KeyEvent.KEYCODE_BACK:
			GameAPI.apiCall(14, "", null);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Optional helper that gets activity results and saved state before GameAPI; assigned from
	 * outside the class.
	 */
	public RActivityDelegate rActivityDelegate;

	@Override
	protected void onSizeChanged_R() {
		// After the superclass handles the size change, the game is sent response 9996 with no
		// data.
		super.onSizeChanged_R();
		GameAPI.outputResponse(9996, null, null);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameAPI.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionChecker's singleton sees the result before GameAPI does.
		PermissionChecker.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		GameAPI.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
