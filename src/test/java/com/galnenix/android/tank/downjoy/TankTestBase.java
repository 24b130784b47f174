/*
 * Sets up each Robolectric test of the Tank activity: it empties ShadowGame's static request and
 * response lists, installs ExitTrap, sets GameAPI.checkIfCanClickRet and builds Tank through its
 * full lifecycle setup. Subclasses then drive the game through call and the user through tap,
 * signIn and login. Each of these drains the main looper afterwards, so work they post runs before
 * the test checks responses, requests or logs.
 */
package com.galnenix.android.tank.downjoy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.GameAPI;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.ShadowGame;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts Tank as Android does and plays the game's and the user's part, as TankLauncher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class TankTestBase {
	protected ActivityController<Tank> controller;
	protected Tank tank;

	@Before
	public void start() {
		// Both lists are static, so without clearing, lines from earlier tests would stay in them.
		ShadowGame.responses.clear();
		ShadowGame.requests.clear();
		ExitTrap.install();
		GameAPI.checkIfCanClickRet = true;
		controller = Robolectric.buildActivity(Tank.class).setup();
		tank = controller.get();
		idle();
	}

	@After
	public void stop() {
		// Undoes the install made in start.
		ExitTrap.remove();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String call(int actionType, String json) {
		String result = GameAPI.apiCall(actionType, json, null);
		idle();
		return result;
	}

	protected void tap(String text) {
		TankLauncher.find(tank, text, TextView.class).performClick();
		idle();
	}

	protected void login(String account) {
		call(13, "");
		signIn(account);
	}

	protected void signIn(String account) {
		((EditText) TankLauncher.find(tank, null, EditText.class)).setText(account);
		tap("Login");
	}

	/**
	 * Returns just the message text of each entry logged under the tag, in the order ShadowLog
	 * gives them.
	 */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
