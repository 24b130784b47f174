/*
 * Checks the answers of GameAPI.apiCall and what the bridge sends to the game. It covers start-up
 * responses and their timing, the manifest config check, config, locale and device queries, custom
 * actions and the emoji filter, and bad input. It also covers how lifecycle events, activity
 * results and saved state reach the channel service and a delegate. Answers are compared as
 * strings, and ShadowGame.responses holds each "<actionType> <payload>" sent to the game.
 */
package com.galnenix.android.tank.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyverex.android.tank.AndroidDownjoyService;
import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.RActivityDelegate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.ShadowGame;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/** Start, config check, game queries, bad input, lifecycle. */
public class GameBridgeTest extends TankTestBase {
	@Test
	public void startSendsSizeThenResumeAndAnswersThePlatform() {
		// Right after start only 9996 has been sent; 9003 follows at 3000 ms, not yet at 2900 ms.
		assertEquals(Arrays.asList("9996 "), ShadowGame.responses);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, ShadowGame.responses.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList("9996 ", "9003 "), ShadowGame.responses);
		// 9001 answers the channel name.
		assertEquals("androiddownjoy", call(9001, null));
	}

	@Test
	public void configNotMatchingTheManifestEndsTheGame() {
		// A config value that does not match makes a new activity's create end the game: exit
		// status 0, finishing, process killed and the service destroyed.
		shadowOf(tank.getPackageManager()).getInternalMutablePackageInfo(tank.getPackageName())
				.applicationInfo.metaData.putString("rjoyconfig", "da39a3ee5e6b4b0d3255bfef95601890afd80709");
		Tank other = Robolectric.buildActivity(Tank.class).create().get();
		assertEquals(Integer.valueOf(0), ExitTrap.status);
		assertTrue(other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(logs("Downjoy").contains("destroy"));
	}

	@Test
	public void configQueriesAnswerFromTheXml() {
		assertEquals("1.8.2", call(9025, null));
		assertEquals("1", call(9030, null));
		// 9023 picks the resource URL by iftest: 0 gives the live one, 1 the test one, and any
		// other value or none gives "".
		assertEquals("http://res.tank.example/load/", call(9023, "{\"iftest\":0}"));
		assertEquals("http://test.tank.example/load/", call(9023, "{\"iftest\":1}"));
		assertEquals("", call(9023, "{\"iftest\":2}"));
		assertEquals("", call(9023, "{}"));
	}

	@Test
	public void localeQueriesMapTheDefaultLocale() {
		Locale before = Locale.getDefault();
		try {
			// Each case is language, country and the expected 9014 answer. zh with TW or HK maps
			// to zh-Hant and zh with CN to zh-Hans; in with ID maps to id and de keeps its
			// language; in without a country, and ja, fall back to en.
			String[][] cases = { { "zh", "TW", "zh-Hant" }, { "zh", "HK", "zh-Hant" }, { "zh", "CN", "zh-Hans" },
					{ "in", "ID", "id" }, { "in", "", "en" }, { "de", "AT", "de" }, { "ja", "JP", "en" } };
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				assertEquals(c[0] + "_" + c[1], call(9002, null));
				assertEquals(c[0] + "_" + c[1], c[2], call(9014, null));
			}
		} finally {
			// Locale.setDefault is JVM-wide, so the previous default is restored.
			Locale.setDefault(before);
		}
	}

	@Test
	public void deviceQueriesAnswerFromTheDevice() {
		Settings.Secure.putString(tank.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf((TelephonyManager) tank.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ShadowBuild.setBrand("Foo Bar");
		ShadowBuild.setModel("X 1");
		ShadowBuild.setVersionRelease("9.0.1");
		assertEquals("a1b2c3", call(9021, null));
		assertEquals("356938035643809", call(9560, null));
		assertEquals("Foo Bar;!;X 1;!;9.0.1", call(9007, null));
		// 9008 drops spaces and keeps the release's first two parts, joining them with double
		// underscores: "Foo Bar" gives FooBar, "X 1" gives X1, "9.0.1" gives 9.0.
		assertEquals("FooBar__X1__9.0", call(9008, null));
		assertEquals("35", call(9079, null));
		// 9011 reads manifest meta-data as a string; a missing key answers null.
		assertEquals("tankdownjoyappkey", call(9011, "{\"key\":\"zhichi_appkey\",\"valuetype\":\"string\"}"));
		assertNull(call(9011, "{\"key\":\"none\",\"valuetype\":\"string\"}"));
		assertEquals("", call(9019, null));
	}

	@Test
	public void customActionsAndEmojiFilter() {
		ShadowBuild.setModel("X 1");
		ShadowBuild.setVersionRelease("9.0.1");
		// getDeviceType joins the model without spaces and the full release: X1_9.0.1. Other
		// values, or no parms at all, answer "".
		assertEquals("X1_9.0.1", call(9041, "{\"action\":\"customAction\",\"parms\":{\"value\":\"getDeviceType\"}}"));
		assertEquals("", call(9043, "{\"action\":\"customAction\",\"parms\":{\"value\":\"helpshift\"}}"));
		assertEquals("", call(9044, "{\"action\":\"customAction\"}"));
		// 9081 removes the surrogate pair, so the first value gives abc. A value made only of that
		// pair answers null, and plain text comes back unchanged.
		assertEquals("abc", call(9081, "{\"parms\":{\"value\":\"ab\\ud83d\\ude00c\"}}"));
		assertNull(call(9081, "{\"parms\":{\"value\":\"\\ud83d\\ude00\"}}"));
		assertEquals("plain", call(9081, "{\"parms\":{\"value\":\"plain\"}}"));
	}

	@Test
	public void badInputAnswersErrorOrNothing() {
		ShadowGame.responses.clear();
		// Unparseable JSON answers "" to the caller and sends response 10 with code 5 and an empty
		// message to the game.
		assertEquals("", call(9019, "{bad"));
		assertEquals(Arrays.asList("10 {\"code\":5,\"message\":\"\"}"), ShadowGame.responses);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			assertEquals("", call(12345, null));
			assertEquals("", call(20, null));
			assertEquals("", call(21, null));
			assertEquals("", call(9027, null));
		} finally {
			System.setOut(out);
		}
		// Only the unknown type 12345 prints an error; 20, 21 and 9027 answer "" without printing
		// anything.
		assertEquals("error,no this action type :12345\n", printed.toString());
	}

	@Test
	public void lifecycleReachesDownjoyAndTheGame() {
		ShadowGame.responses.clear();
		// Two pause/resume pairs inside one 3 s window send a single 9003, and a later pair sends
		// another.
		controller.pause().resume().pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("9003 "), ShadowGame.responses);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("9003 ", "9003 "), ShadowGame.responses);
		// Stop, restart, start and a new intent each reach the service log, with the new intent as
		// the last entry.
		controller.pause().stop().restart().start().newIntent(new Intent("again"));
		assertTrue(logs("Downjoy").containsAll(Arrays.asList("pause", "resume", "onStop", "onRestart", "onStart")));
		assertTrue(logs("Downjoy").get(logs("Downjoy").size() - 1).startsWith("onNewIntent Intent { act=again"));
		GameAPI.onGameDestory();
		assertTrue(logs("Downjoy").contains("destroy"));
	}

	@Test
	public void saveStateAndResultsReachTheDelegate() {
		final List<String> got = new ArrayList<String>();
		tank.rActivityDelegate = new RActivityDelegate() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				got.add("result " + requestCode + " " + resultCode);
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				got.add("save");
			}
		};
		GameAPI.platformAPI = new AndroidDownjoyService() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				got.add("platform result " + requestCode);
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				got.add("platform save");
			}
		};
		// Results and saved state reach the delegate first and the platform second.
		tank.onActivityResult(7, -1, null);
		controller.pause().stop().saveInstanceState(new Bundle());
		assertEquals(Arrays.asList("result 7 -1", "platform result 7", "save", "platform save"), got);
	}
}
