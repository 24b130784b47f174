/*
 * Adapts the Downjoy SDK to GameAPI's platform service. setup creates the SDK singleton and
 * registers a logout listener. login opens the Downjoy dialog, and on success the game gets
 * response 13 with status 0 and a Base64 token. gameLoginCallback stores the game's user data and
 * submits role data. purchase builds an order through a synchronous server request and opens the
 * payment dialog. It reads the login info and the stored user data, so a successful login and
 * gameLoginCallback must both come first. An SDK logout sends 9013 and reopens the login dialog.
 * Lifecycle events go to the SDK.
 */
package com.cyverex.android.tank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDownjoyService extends PlatformService {
	private static final String TAG = "AndroidDownjoyService";

	/**
	 * SDK singleton, null until initDownjoySDK runs; most lifecycle methods check for null first.
	 */
	private Downjoy downjoy;
	/**
	 * Set only when a login succeeds; doPay reads the umid from it.
	 */
	private LoginInfo mLoginInfo;
	/**
	 * Data from the game's login callback; doPay reads gameid, username, zoneid and zonename from
	 * it.
	 */
	private JSONObject mUserInfo;
	/**
	 * Set by initDownjoySDK; login checks it before opening the dialog.
	 */
	private boolean isInit;

	@Override
	public double getTotalPrice(StoreItem item) {
		// Example: a total of 6.0 gives 600.0 when tuType is true, and 6.0 otherwise.
		if (GameAPI.tuType) {// tuType 为真时价格*100
			return item.getTotalPrice() * 100;
		} else {
			return item.getTotalPrice();
		}
	}

	@Override
	public void setup(Activity mParent, ActionListener mInitListener) {
		this.parent = mParent;
		this.initListener = mInitListener;
		// Captured once here; later SDK calls use this activity, while dialogs and toasts use
		// getCurrentActivity().
		this.currentAct = getCurrentActivity();
		initDownjoySDK(mInitListener);
		if (null != downjoy) {
			downjoy.onCreate(currentAct);
		}
	}

	private void initDownjoySDK(final ActionListener mInitListener) {
		isInit = true;

		downjoy = Downjoy.getInstance();
		downjoy.showDownjoyIconAfterLogined(true);
		downjoy.setInitLocation(1);
		// With this listener, a logout inside the SDK leads to switchUser and a new login dialog.
		downjoy.setLogoutListener(mLogoutListener);

	}

	@Override
	public String getLoadEnd(JSONObject data) {

		return super.getLoadEnd(data);
	}

	public void downjoyLogin() {
		if (null == downjoy) {
			Log.e(TAG, "downjoy is null");
			return;
		}
		// Code 2000 with a LoginInfo is success, 2001 is failure and 2002 is cancel. A failure or
		// cancel answers the game with status 1, as loginCancel does.
		downjoy.openLoginDialog(getCurrentActivity(),
				new CallbackListener<LoginInfo>() {
					@Override
					public void callback(final int code, final LoginInfo loginInfo) {
						// Any other code, or 2000 without a LoginInfo, sends nothing to the game.
						if (code == 2000 && loginInfo != null) {
							mLoginInfo = loginInfo;
							String umid = loginInfo.getUmid();
							String nickname = loginInfo.getNickName();
							String token = loginInfo.getToken();
							// The timestamp is in milliseconds; the server id is empty and the
							// submit flag is 1.
							String timestamp = String.valueOf(System
									.currentTimeMillis());
							loginToGame(token, umid, nickname, timestamp, "", 1);
						} else if (code == 2001) {
							toast("登录失败");
							loginCancel();
						} else if (code == 2002) {
							toast("登录取消");
							loginCancel();
						}
					}

				});
	}

	@Override
	public String login(JSONObject data, ActionListener listener) {
		loginListener = listener;
		// Without setup, the game first gets a cancel (status 1), then the SDK is initialised and
		// "" is returned, so the game must call login again.
		if (!isInit) {
			loginCancel();
			initDownjoySDK(listener);
			return "";
		}
		// The dialog opens later on the UI thread, so super.login's result comes back before the
		// user acts.
		currentAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				downjoyLogin();
			}
		});
		return super.login(data, listener);
	}

	@Override
	public String gameLoginCallback(JSONObject data) {
		System.out.println("-------登录回调DATA:" + data);
		mUserInfo = data;
		String username = data.optString("username");
		String zoneId = data.optString("zoneid");
		String zoneName = data.optString("zonename");
		String pid = data.optString("pid");
		String level = data.optString("userlv");
		// A missing or empty regdate gives 0.
		long regDate = data.optLong("regdate");
		// The creation date is the time of this callback, not a value from the data.
		long createDate = System.currentTimeMillis();
		downjoy.submitGameRoleData(zoneId, zoneName, pid, username, regDate,
				createDate, level, 1, new ResultListener() {

					@Override
					public void onResult(Object response) {
						String result = (String) response;
						if ("true".equals(result)) {
						} else {
						}
					}
				});
		return super.gameLoginCallback(data);
	}

	private void downjoyLogout() {
		if (null == downjoy)
			return;
		// Only runs when the SDK exists; switchUser then starts a new login.
		switchUser();
	}

	private LogoutListener mLogoutListener = new LogoutListener() {

		@Override
		public void onLogoutSuccess() {
			// Both listener callbacks move to the UI thread before they toast or reopen the login.
			getCurrentActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					toast("注销成功回调->注销成功");
					downjoyLogout();
				}
			});
		}

		@Override
		public void onLogoutError(final String s) {
			getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toast("注销失败回调->" + s);
				}
			});
		}
	};

	private void loginToGame(String sessionId, String uid, String nickname,
			String timestamp, String serverId, int isCpSubmit) {
		// URL_SAFE alone still adds line breaks to long output, so they are stripped to keep the
		// token on one line.
		String token = Base64.encodeToString(sessionId.getBytes(),
				Base64.URL_SAFE).replace("\n", "");
		JSONObject loginData = formatDataLoginData(token, uid, nickname, timestamp,
				serverId, "4", isCpSubmit, getPlatformPrefix(), "", "", "");

		// Status 0 marks success; loginCancel uses 1 for the same response 13.
		JSONObject data = formatCppData(0, loginData);
		GameAPI.outputResponse(13, data, loginListener);
	}

	private void loginCancel() {
		JSONObject data = formatCppData(1, null);
		GameAPI.outputResponse(13, data, loginListener);
	}

	/**
	 * Sends 9013, then reopens the login dialog after 500 ms on the UI thread.
	 */
	private void switchUser() {
		// The two-argument call sends 9013 with no listener.
		GameAPI.outputResponse(9013, null);
		// Bound to the main looper, so downjoyLogin runs on the UI thread whatever thread the
		// logout came from.
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable task = new Runnable() {
			@Override
			public void run() {
				downjoyLogin();
			}
		};

		handler.postDelayed(task, 500);
	}

	@Override
	public String logout(JSONObject data, ActionListener listener) {
		downjoy.logout(currentAct);
		return super.logout(data, listener);
	}

	private void doPay(final StoreItem item) {
		if (null == downjoy)
			return;
		// Needs both a successful login (mLoginInfo) and gameLoginCallback (mUserInfo) to have
		// run.
		String umid = mLoginInfo.getUmid();
		// Uses the item's own total, not the tuType-scaled getTotalPrice above; e.g. 6.0 is
		// formatted as "6.00".
		float money = (float) item.getTotalPrice();
		String formatMoney = new DecimalFormat("0.00").format(money);
		String ext = formatDataCustomInfo(item);
		String roleId = mUserInfo.optString("gameid");
		// The order request 8000 is synchronous and sends money, umid, roleId and ext as one query
		// string.
		String orderReply = GameAPI.sendSynRequestToServer(8000, null, "money="
				+ formatMoney + "&" + "umid=" + umid + "&" + "roleId=" + roleId
				+ "&" + "ext=" + ext);
		String cpOrder = null;
		String cpSign = null;
		// If the server reply is not JSON, cpOrder and cpSign stay null, and without an order no
		// payment dialog opens.
		try {
			JSONObject js = new JSONObject(orderReply);
			// optString returns "" for a missing key, so a reply without cpOrder also ends at the
			// empty check below.
			cpOrder = js.optString("cpOrder");
			cpSign = js.optString("cpSign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cpOrder == null || cpOrder.isEmpty()) {
			toast("生成订单失败");
			return;
		}
		String username = mUserInfo.optString("username");
		String zoneId = mUserInfo.optString("zoneid");
		String zoneName = mUserInfo.optString("zonename");
		// The same ext sent to the server goes to the dialog, together with the signature from the
		// server reply.
		downjoy.openPaymentDialog(currentAct, money, item.getID(),
				item.getName(), item.getDescription(), cpOrder, ext, zoneId,
				zoneName, roleId, username, cpSign,
				new CallbackListener<String>() {

					@Override
					public void callback(int code, String order) {
						// Results are only toasted; purchaseListener gets no answer here.
						if (code == 2000) {
							toast("成功支付回调->订单号：" + order);
						} else if (code == 2001) {
							toast("失败支付回调->error:" + order);
						} else if (code == 2002) {
							toast("取消支付回调->" + order);
						}
					}
				});
	}

	@Override
	public String purchase(final StoreItem item, ActionListener listener) {
		purchaseListener = listener;
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doPay(item);
			}
		});
		// Returns at once; the payment runs later on the UI thread.
		return "";
	}

	@Override
	public String consumePurchase(JSONObject data) {
		return super.consumePurchase(data);
	}

	@Override
	public String getRayUserLvUp(JSONObject data) {
		System.out.println("用户升级回调数据:" + data);
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void updateUserInfo(JSONObject data) {
		if (data != null) {
			System.out.println("updateInfo data:" + data.toString());
		}
	}

	@Override
	public String forceUpdateApp(JSONObject data, ActionListener listener) {
		// 安装地址android.intent.action.VIEW
		String updateUrl = data.optString("updateUrl");
		Uri uri;
		// optString gives "" for a missing key, so no updateUrl falls back to the store page for
		// the parent's package.
		if (updateUrl.equals("")) {
			uri = Uri.parse("market://details?id=" + parent.getPackageName());
		} else {
			uri = Uri.parse(updateUrl);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getCurrentActivity().startActivity(intent);
		return "";
	}

	@Override
	public String onGameResume() {
		downjoy.resume(currentAct);
		return super.onGameResume();
	}

	@Override
	public String onGamePause() {
		if (null != downjoy)
			downjoy.pause();
		return super.onGamePause();
	}

	@Override
	public String onGameStart() {
		if (null != downjoy)
			downjoy.onStart(currentAct);
		return super.onGameStart();
	}
	
	@Override
	public void destroy() {
		if (null != downjoy)
			downjoy.destroy();
		
		super.destroy();
	}

	@Override
	public String onGameStop() {
		if (null != downjoy)
			downjoy.onStop(currentAct);
		return super.onGameStop();
	}

	@Override
	public String onGameRestart() {
		if (null != downjoy)
			downjoy.onRestart(currentAct);
		return super.onGameRestart();
	}

	@Override
	public String onExit(JSONObject data, ActionListener listener) {
		// Returns "" whether or not the exit dialog could open.
		downjoyExit();
		return "";
	}

	@Override
	public String onGameNewIntent(Intent intent) {
		if (null != downjoy) {
			downjoy.onNewIntent(currentAct, intent);
		}
		return super.onGameNewIntent(intent);
	}

	private boolean downjoyExit() {
		if (null == downjoy)
			return false;
		downjoy.openExitDialog(getCurrentActivity(),
				new CallbackListener<String>() {
					@Override
					public void callback(int status, String msg) {
						// 2000 confirms the exit: the SDK is destroyed, both activities finish and
						// the process ends; 2002 only toasts.
						if (2000 == status) {
							destroy();
							if (parent != null) {
								parent.finish();
							}
							if (currentAct != null) {
								currentAct.finish();
							}
							System.exit(0);
						} else if (2002 == status) {
							toast("退出回调-> " + msg);
						}
					}
				});
		return true;
	}

	private void toast(String s) {

	}

	@Override
	public String getPlatformPrefix() {
		// Prefix placed in the login data sent to the game.
		return "ADJ_";
	}
}
