/*
 * Exercises the ways the game leaves or opens something else. The back key and action 14 open an
 * exit dialog whose Exit ends the process, 9999 kills it outright, 9997 and 9009 open URLs, and
 * 9020 shows a page over the game. ExitTrap catches System.exit as a SecurityException, so each
 * test can read the exit status afterwards.
 */
package com.galnenix.android.tank.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.module.RWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Exit, kill, force update, browser and in-app page. */
public class ExitLinksTest extends TankTestBase {
	@Test
	public void backOpensExitAndExitEndsTheGame() {
		tank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		tap("Cancel");
		assertFalse(tank.isFinishing());
		// Cancel neither finishes the activity nor exits.
		assertNull(ExitTrap.status);
		call(14, "");
		// Exit reaches System.exit(0), which ExitTrap turns into a SecurityException thrown out of
		// the tap.
		assertThrows(SecurityException.class, () -> tap("Exit"));
		assertEquals(Integer.valueOf(0), ExitTrap.status);
		assertTrue(tank.isFinishing());
		assertTrue(logs("Downjoy").contains("destroy"));
		// Leaving closes the chat channel and exits the chat, after the two start-up entries.
		assertEquals(Arrays.asList("notification true icons " + R.drawable.zhichi_small_icon + " " + R.drawable.zhichi_icon, "channel open", "channel closed", "chat exit"), logs("Sobot"));
	}

	@Test
	public void exitWaitsUntilItIsPossibleAgain() {
		GameAPI.checkIfCanClickRet = false;
		// While GameAPI.checkIfCanClickRet is false, action 14 answers "" and shows no dialog;
		// after 9006, the next 14 does show it.
		assertEquals("", call(14, ""));
		assertNull(ShadowDialog.getLatestDialog());
		call(9006, null);
		call(14, "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void killEndsTheGame() {
		assertThrows(SecurityException.class, () -> call(9999, null));
		assertEquals(Integer.valueOf(0), ExitTrap.status);
		assertTrue(tank.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(logs("Downjoy").contains("destroy"));
		assertTrue(logs("Sobot").contains("chat exit"));
	}

	@Test
	public void forceUpdateAndBrowserOpenTheirUrls() {
		call(9997, "{\"updateUrl\":\"http://dl.tank.example/tank.apk\"}");
		assertEquals("http://dl.tank.example/tank.apk", started());
		call(9997, "{\"updateUrl\":\"\"}");
		// An empty or missing updateUrl falls back to the store page for this package.
		assertEquals("market://details?id=com.galnenix.android.tank.downjoy", started());
		call(9997, "{}");
		assertEquals("market://details?id=com.galnenix.android.tank.downjoy", started());
		// The browser action answers null, and an empty url starts nothing.
		assertNull(call(9009, "{\"url\":\"http://www.tank.example/\"}"));
		assertEquals("http://www.tank.example/", started());
		call(9009, "{\"url\":\"\"}");
		assertNull(shadowOf(tank).getNextStartedActivity());
	}

	private String started() {
		Intent intent = shadowOf(tank).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void inAppPageShowsOverTheGameUntilClosed() {
		assertEquals("", call(9020, "{\"url\":\"http://www.tank.example/notice\",\"showclose\":1}"));
		WebView page = (WebView) TankLauncher.find(tank, null, RWebView.class);
		assertEquals("http://www.tank.example/notice", page.getUrl());
		// Close removes the page from its parent, which uncovers the game surface.
		tap("Close");
		assertNull(page.getParent());
		assertTrue(TankLauncher.find(tank, null, org.cocos2dx.lib.Cocos2dxGLSurfaceView.class).isShown());
		call(9020, "{\"url\":\"http://www.tank.example/notice\",\"showclose\":2}");
		// With showclose 2 no Close button is shown, so find throws.
		assertThrows(IllegalStateException.class, () -> TankLauncher.find(tank, "Close", TextView.class));
		call(9018, null);
		// 9018 makes the page shown again.
		assertTrue(TankLauncher.find(tank, null, RWebView.class).isShown());
	}
}
