/*
 * Stand-in for the Downjoy SDK (sign-in, payment and exit are not rebuilt here). Its dialogs are
 * plain AlertDialogs opened on the activity's UI thread; payment always answers unpaid (2002).
 * Lifecycle calls and role data are logged under the tag "Downjoy".
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

public class Downjoy {
	private static final String TAG = "Downjoy";
	private static Downjoy instance;
	private LogoutListener logoutListener;
	private LoginInfo account;

	public static Downjoy getInstance() {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void setInitLocation(int location) {
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	public void openLoginDialog(final Activity activity, final CallbackListener<LoginInfo> listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText name = new EditText(activity);
				name.setHint("account");
				new AlertDialog.Builder(activity).setTitle("Downjoy login").setView(name)
						.setPositiveButton("Login", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								account = new LoginInfo(name.getText().toString());
								listener.callback(2000, account);
							}
						}).setNegativeButton("Cancel", answer(listener, 2002, null)).show();
			}
		});
	}

	public void logout(Activity activity) {
		if (account == null) {
			logoutListener.onLogoutError("not logged in");
			return;
		}
		Log.i(TAG, "logout " + account.getUserName());
		account = null;
		logoutListener.onLogoutSuccess();
	}

	public void submitGameRoleData(String zoneId, String zoneName, String roleId, String roleName,
			long roleCTime, long createTime, String roleLevel, int type, ResultListener listener) {
		Log.i(TAG, "role " + roleName + " (" + roleId + ") level " + roleLevel + " zone " + zoneId
				+ " " + zoneName + " registered " + roleCTime);
		listener.onResult("true");
	}

	public void openPaymentDialog(final Activity activity, final float money, final String productId,
			final String productName, String body, final String cpOrder, final String ext,
			final String zoneId, final String zoneName, final String roleId, final String userName,
			final String cpSign, final CallbackListener<String> listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("Downjoy payment")
						.setMessage(String.format("%.2f for %s (%s)\norder %s\nsign %s\next %s\nzone %s %s, role %s, user %s",
								money, productName, productId, cpOrder, cpSign, ext, zoneId, zoneName, roleId, userName))
						.setNegativeButton("Cancel", answer(listener, 2002, cpOrder)).show();
			}
		});
	}

	public void openExitDialog(final Activity activity, final CallbackListener<String> listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("Downjoy exit")
						.setPositiveButton("Exit", answer(listener, 2000, "exit"))
						.setNegativeButton("Cancel", answer(listener, 2002, "cancel")).show();
			}
		});
	}

	private static <T> DialogInterface.OnClickListener answer(final CallbackListener<T> listener,
			final int code, final T result) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.callback(code, result);
			}
		};
	}

	public void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public void resume(Activity activity) {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
