/*
 * Launch activity for the game: loading the class loads the native cocos2dlua library. onCreate
 * registers AndroidDownjoyService with GameAPI, waits one second, then sets up custom functions.
 */
package com.cyverex.android.tank;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONObject;

public class Tank extends RCocos2dxActivity {

	static {
		System.loadLibrary("cocos2dlua");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			GameAPI.setup(this, new AndroidDownjoyService(), new ActionListener() {

			@Override
			public void callback(int actionType, JSONObject data) {
				System.out.println("listener data : " + data);
			}
		});
		SystemClock.sleep(1000);
		GameAPI.initCustomFunctions(savedInstanceState, this);

		}catch(Error e){
			// Errors from setup are logged, and creation goes on.
			Log.d("111", String.valueOf(e.getMessage()));
		}	
	}

}
