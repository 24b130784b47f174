/*
 * Runs Tank under Robolectric as a scripted session, with no assertions. Each line of the calls
 * file becomes a tap, typed text, a back key, a lifecycle step, a wait or an apiCall. After each
 * line the main looper is drained and anything newly visible is printed. ExitTrap is installed
 * around the run, so a System.exit from the game stops the script with its status instead of
 * ending the JVM. The tests also use find to locate shown views.
 */
package com.galnenix.android.tank.downjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyverex.android.tank.Tank;
import com.cyverex.gameapi.GameAPI;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts Tank and plays a calls file (-Dcalls=..., default examples/calls.txt) as the game and a
 * user would: "<actionType> <json>", "tap <text>", "type <text>", "back", "pause", "resume",
 * "wait <ms>"; lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class TankLauncher {
	/**
	 * Holds the activity for the whole run. It stays null if setup threw, and then each later line
	 * fails and prints its error.
	 */
	private ActivityController<Tank> controller;
	/**
	 * The dialog or page printed last, so report prints each one only once while it stays the
	 * latest.
	 */
	private Object shown;

	@Test
	public void play() throws Exception {
		// Sends log output to stdout alongside the script's own lines.
		ShadowLog.stream = System.out;
		ExitTrap.install();
		try {
			playCalls();
		} finally {
			// Removed in finally so the JVM can exit even when the run throws.
			ExitTrap.remove();
		}
	}

	private void playCalls() throws Exception {
		try {
			// A failing setup is printed and the script still runs, so its lines can show what
			// still works.
			controller = Robolectric.buildActivity(Tank.class).setup();
		} catch (Throwable e) {
			System.out.println("! " + e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
			// Checked before each line, because an Exit on the previous line leaves the status
			// set; no further line runs after that.
			if (ExitTrap.status != null) {
				System.out.println("game process ended, status " + ExitTrap.status);
				return;
			}
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// Splits into at most two parts, so the JSON after the action type keeps its
				// spaces; a lone word gets an empty argument.
				String[] words = line.split(" ", 2);
				play(words[0], words.length > 1 ? words[1] : "");
				shadowOf(Looper.getMainLooper()).idle();
				report();
			} catch (Throwable e) {
				// Any error, including a non-numeric word reaching the default branch, is printed,
				// and the next line still runs.
				System.out.println("! " + e);
			}
		}
		if (ExitTrap.status != null) {
			System.out.println("game process ended, status " + ExitTrap.status);
		}
	}

	private void play(String word, String arg) throws Exception {
		switch (word) {
		case "tap":
			find(controller.get(), arg, TextView.class).performClick();
			break;
		case "type":
			((EditText) find(controller.get(), null, EditText.class)).setText(arg);
			break;
		case "back":
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Sends both down and up, as a real key press would.
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
			break;
		default:
			// Any other word is read as an action type. apiCall gets a null listener, so answers
			// for the game go through the bridge.
			System.out.println("= " + GameAPI.apiCall(Integer.parseInt(word), arg, null));
		}
	}

	/** Prints what the user now sees that is new: a started activity, a dialog, a page. */
	private void report() {
		Intent started;
		// Drains every started activity, not only the first.
		while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			System.out.println("started " + started.getAction() + " " + started.getData());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != shown) {
			shown = dialog;
			System.out.println("dialog " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
		}
		// Uses the View overload, which returns null rather than throwing when no page is shown.
		WebView page = (WebView) find(controller.get().getWindow().getDecorView(), null, WebView.class);
		if (page != null && page != shown) {
			shown = page;
			System.out.println("page " + page.getUrl());
		}
	}

	/** A shown view of that type (with that text, if given): on the dialog on top, else on the activity. */
	public static View find(Activity activity, String text, Class<?> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is searched first, so a text that appears on both the dialog and the activity
		// resolves to the dialog's view.
		View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text, type) : null;
		if (found == null) {
			found = find(activity.getWindow().getDecorView(), text, type);
		}
		if (found == null) {
			throw new IllegalStateException("nothing shown: " + (text == null ? type.getSimpleName() : text));
		}
		return found;
	}

	private static View find(View view, String text, Class<?> type) {
		// A hidden view's whole subtree is skipped, so gone buttons and removed pages are never
		// found.
		if (!view.isShown()) {
			return null;
		}
		// text is compared only by casting to TextView, so a text may be given only together with
		// a TextView type.
		if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
