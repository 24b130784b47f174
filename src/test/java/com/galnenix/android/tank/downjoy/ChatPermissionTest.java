/*
 * Checks the customer-service chat actions under 9041, and PermissionChecker. Starting a chat logs
 * the user, nickname, app key and avatar. The unread count is read from SobotApi or arrives by
 * broadcast, and removing the app key meta-data turns both off. The permission tests feed granted
 * or denied results through the activity and record, in order, each result a listener receives.
 */
package com.galnenix.android.tank.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyverex.android.tank.AndroidDownjoyService;
import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PermissionChecker;
import com.sobot.chat.SobotApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.ShadowGame;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Customer-service chat and the permission checker. */
public class ChatPermissionTest extends TankTestBase {
	/**
	 * START is left unclosed so that each test can append an avatarUrl or simply close the object.
	 */
	private static final String START = "{\"action\":\"startZhiChiCustomerService\",\"parms\":{\"userId\":\"777\",\"nickName\":\"Rex\"";
	private static final String UNREAD = "{\"action\":\"getZhiChiUnreadMessageNum\",\"parms\":{}}";
	private final List<Integer> results = new ArrayList<Integer>();
	private final List<Integer> later = new ArrayList<Integer>();

	@Test
	public void chatStartsForTheUserAndCountsUnread() {
		// Start-up has already written two chat log entries: the notification settings with both
		// icon ids, and the channel opening.
		assertEquals(Arrays.asList("notification true icons " + R.drawable.zhichi_small_icon + " " + R.drawable.zhichi_icon, "channel open"), logs("Sobot"));
		assertEquals("", call(9041, START + ",\"avatarUrl\":\"http://a.tank.example/r.png\"}}"));
		assertEquals("", call(9041, START + "}}"));
		// Without nickName no chat starts, which is why only two chat entries follow; a missing
		// avatarUrl is logged as null.
		assertEquals("", call(9041, "{\"action\":\"startZhiChiCustomerService\",\"parms\":{\"userId\":\"777\"}}"));
		assertEquals(Arrays.asList("chat user 777 Rex app tankdownjoyappkey avatar http://a.tank.example/r.png",
				"chat user 777 Rex app tankdownjoyappkey avatar null"), logs("Sobot").subList(2, 4));
		assertEquals(4, logs("Sobot").size());
		// The unread count comes back as a string. SobotApi.unreadCount is static and is reset in
		// finally, so other tests see 0.
		assertEquals("0", call(9041, UNREAD));
		SobotApi.unreadCount = 3;
		try {
			assertEquals("3", call(9041, UNREAD));
		} finally {
			SobotApi.unreadCount = 0;
		}
	}

	@Test
	public void unreadBroadcastReachesTheGame() {
		ShadowGame.responses.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("sobot_unreadCountBrocast").putExtra("noReadCount", 4));
		idle();
		// The broadcast reaches the game as response 9041 once the main looper idles.
		assertEquals(Arrays.asList("9041 {\"code\":0,\"data\":4}"), ShadowGame.responses);
	}

	@Test
	public void withoutAppKeyTheChatIsOff() {
		// Removing zhichi_appkey and then building a fresh activity makes the chat start up again
		// with no key.
		shadowOf(tank.getPackageManager()).getInternalMutablePackageInfo(tank.getPackageName())
				.applicationInfo.metaData.remove("zhichi_appkey");
		Robolectric.buildActivity(Tank.class).setup();
		idle();
		SobotApi.unreadCount = 3;
		try {
			// With no key, starting a chat answers "" and logs nothing, and the unread answer
			// stays "0" even though the count is 3.
			assertEquals("", call(9041, START + "}}"));
			assertEquals("0", call(9041, UNREAD));
		} finally {
			SobotApi.unreadCount = 0;
		}
		GameAPI.onGameDestory();
		new AndroidDownjoyService().destroy();
		// Destroying the game and the service adds no chat entries, so only the two start-up ones
		// remain.
		assertEquals(2, logs("Sobot").size());
	}

	@Test
	public void permissionsGrantedAnswerAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
		// With both permissions already granted, the listener gets 0 at once, whether it is asked
		// from the activity or from the application context.
		PermissionChecker.instance().checkPermission(tank, results::add);
		assertEquals(Arrays.asList(0), results);
		PermissionChecker.instance().checkPermission(RuntimeEnvironment.getApplication(), results::add);
		assertEquals(Arrays.asList(0, 0), results);
	}

	@Test
	public void permissionsAskedGiveTheAnswer() {
		PermissionChecker.instance().checkPermission(RuntimeEnvironment.getApplication(), results::add);
		// The application-context listener ends with a single -2. The activity asks for all three
		// permissions in one request.
		PermissionChecker.instance().checkPermission(tank, later::add);
		Intent asked = shadowOf(tank).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET"),
				Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
		// A denied phone or storage permission gives -1 and both granted gives 0; the same
		// listener receives one result for each answer.
		answer(asked, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		answer(asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		answer(asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
		// A result for request code 5 adds nothing to either list.
		tank.onRequestPermissionsResult(5, new String[] { "x" }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList(-2), results);
		assertEquals(Arrays.asList(-1, -1, 0), later);
	}

	private void answer(Intent asked, int phone, int storage) {
		// Echoes the asked names and always grants INTERNET, so only the two values passed in
		// decide the result; idle then delivers it.
		shadowOf(tank).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { phone, storage, PackageManager.PERMISSION_GRANTED }));
		idle();
	}
}
