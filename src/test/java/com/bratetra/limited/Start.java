/*
 * The run() method reads script lines from the file named by the start.input property, or from
 * standard input when that property is unset. It sends each command to the singleton
 * PuyoponyoQuest activity as touch or key events, or presses a button on the latest AlertDialog,
 * and prints screen() after each one. launch builds the whole environment: it starts a
 * LoggingServer, publishes its URL in a system property, registers media durations, creates the
 * billing service and builds the activity. It stores the server in the static field, so launch
 * must run before any other helper. Other test classes reuse these helpers, reading Start.server
 * and taking tap coordinates from what screen() prints.
 */
package com.bratetra.limited;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.billing.BillingService;
import com.lisods.supperzzle.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;

import loggingserver.LoggingServer;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: runs PuyoponyoQuest under Robolectric, the Android host here, on a 720x1280 screen,
 * plays the input lines (tap X Y, drag X1 Y1 X2 Y2, back, wait SECONDS, press
 * positive|negative|neutral) and prints the screen after each. Not a test: its name keeps
 * surefire off it; main() runs it through JUnit so that Robolectric sets up Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	/**
	 * Shared with other tests, which read its records; launch stops the previous server before
	 * replacing it, so at most one server started here runs at a time.
	 */
	public static LoggingServer server;

	public static void main(String[] args) {
		// An empty argument, or one still beginning with "${", counts as no argument; the property
		// then stays unset and run() reads standard input.
		if (args.length > 0 && !args[0].isEmpty() && !args[0].startsWith("${")) System.setProperty("start.input", args[0]);
		Result result = JUnitCore.runClasses(Start.class);
		// Each failure's stack trace is printed, and the exit status is 0 only when the single
		// test passed.
		result.getFailures().forEach(f -> f.getException().printStackTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("start.input");
		// A null property selects standard input, so a script can be piped in as well as named.
		BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
		// launch has already idled one second, so the first printout shows the settled opening
		// scene.
		ActivityController<PuyoponyoQuest> app = launch(null, null, null);
		System.out.println(screen());
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+");
			// Trimming and splitting a blank line leaves one empty word, so blank lines and lines
			// starting with "#" are skipped without printing.
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			if (w[0].equals("tap")) tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("drag")) drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
			else if (w[0].equals("back")) back();
			else if (w[0].equals("wait")) advance((long) (Float.parseFloat(w[1]) * 1000));
			else if (w[0].equals("press")) press(w[1]);
			else System.out.println("unknown input: " + line);
			// Every command is followed by 600 ms of idle before printing, on top of any wait;
			// "wait 1.5" therefore advances 1500 + 600 = 2100 ms in all.
			advance(600);
			System.out.println(screen());
		}
		// The activity goes through pause, stop and destroy before the server is stopped.
		app.pause().stop().destroy();
		server.stop();
	}

	/** Starts the logging server stand-in (with the given ads, or none) and the billing service, then the app. */
	public static ActivityController<PuyoponyoQuest> launch(String dialogText, String dialogLink, String houseAd) throws Exception {
		if (server != null) server.stop();
		// Passing null for the three texts means neither a login dialog nor a house ad is
		// configured, as most tests want.
		server = LoggingServer.start(0, dialogText, dialogLink, houseAd);
		System.setProperty("loggingsystem.baseurl", server.getUrl());
		// 10 h: a looping player that completes under Robolectric posts two completions each time, flooding the looper
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lisods.supperzzle/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
		// The service is built before the activity is set up; StoreTest destroys one of these to
		// make a purchase fail.
		Robolectric.buildService(BillingService.class).create();
		ActivityController<PuyoponyoQuest> app = Robolectric.buildActivity(PuyoponyoQuest.class).setup();
		// One second of idle lets the first scene finish starting before callers inspect it or
		// send input.
		advance(1000);
		return app;
	}

	public static void advance(long ms) {
		// idleFor moves the paused main looper's clock forward and runs every message due by then,
		// so game timers and posted delays advance by exactly ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(int action, float x, float y) {
		// Coordinates are screen pixels with the origin at the top left; the configured w360dp
		// xhdpi screen is 720 px wide, matching the width of 720 sent at login.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		// Events go straight to the activity's mGLSurfaceView, bypassing the window, so any
		// visible dialog does not block them.
		PuyoponyoQuest.getInstance().mGLSurfaceView.dispatchTouchEvent(e);
		e.recycle();
		// The 50 ms after each event lets the game process one touch before the next one, so a tap
		// takes 100 ms.
		advance(50);
	}

	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Five evenly spaced moves end exactly on the target; from (100,200) to (600,200) they go
		// to x = 200, 300, 400, 500, 600 before the UP at (600,200).
		for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public static void back() {
		// A DOWN followed by an UP on the back key, in that order, as one key press delivers them.
		PuyoponyoQuest.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PuyoponyoQuest.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static void press(String which) {
		// Any word other than "positive" or "negative" selects the neutral button. The latest
		// dialog must be an AlertDialog or the cast fails.
		int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/** The running scene's layers, each visible menu item, sprite and label, and a showing dialog. */
	public static String screen() {
		StringBuilder out = new StringBuilder();
		// Only visible direct children of the running scene are named here as layers; dump then
		// walks the whole tree below them.
		for (CCNode layer : CCDirector.sharedDirector().getRunningScene().getChildren())
			if (layer.getVisible()) out.append("layer ").append(layer.getClass().getSimpleName()).append('\n');
		dump(CCDirector.sharedDirector().getRunningScene(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so the isShowing check keeps it out of
		// the printout.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			AlertDialog alert = (AlertDialog) dialog;
			out.append("dialog \"").append(shadowOf(alert).getTitle()).append("\": ").append(shadowOf(alert).getMessage());
			// Buttons are listed in the order positive, negative, neutral, and each one only when
			// it exists and is visible.
			for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
				if (alert.getButton(b) != null && alert.getButton(b).getVisibility() == android.view.View.VISIBLE)
					out.append(" [").append(alert.getButton(b).getText()).append(']');
			out.append('\n');
		}
		// Shown only while the activity's showwebView flag is set, together with the URL its
		// webView reports.
		if (PuyoponyoQuest.getInstance().showwebView) out.append("web page ").append(PuyoponyoQuest.getInstance().webView.getUrl()).append('\n');
		return out.toString();
	}

	/**
	 * The walk is depth-first in child order; an invisible node is skipped together with its whole
	 * subtree, because the recursion is never reached.
	 */
	private static void dump(CCNode node, StringBuilder out) {
		for (CCNode child : node.getChildren()) {
			if (!child.getVisible()) continue;
			String what = null;
			if (child instanceof CCMenuItemImage) {
				CCMenuItemImage item = (CCMenuItemImage) child;
				// A menu item is named by its normal image, with "(disabled)" appended when it is
				// off; its children are not walked.
				what = "button " + image((CCSprite) item.getNormalImage()) + (item.isEnabled() ? "" : " (disabled)");
			} else if (child instanceof CCLabel) what = "label \"" + ((CCLabel) child).getString() + "\"";
			else if (child instanceof CCLabelAtlas) what = "label \"" + ((CCLabelAtlas) child).getString() + "\"";
			else if (child instanceof CCSprite) what = "sprite " + image((CCSprite) child);
			if (what != null) {
				// The point taken is the centre of the node's content in world space. Its y is
				// flipped, since world y grows upward, so the printed position can be passed
				// straight to tap. In a 1280-high window, a centre at world y 157 prints as 1123.
				CGPoint c = child.convertToWorldSpace(child.getContentSize().width / 2, child.getContentSize().height / 2);
				out.append("  ").append(what).append(" at ").append(Math.round(c.x)).append(',')
					.append(Math.round(CCDirector.sharedDirector().winSize().height - c.y)).append('\n');
			}
			// Not descending into menu items keeps their image sprites from being listed a second
			// time.
			if (!(child instanceof CCMenuItemImage)) dump(child, out);
		}
	}

	/**
	 * The displayed frame's name is preferred, then the texture path, and "?" when the sprite has
	 * no texture.
	 */
	private static String image(CCSprite sprite) {
		CCSpriteFrame frame = sprite.displayedFrame();
		if (frame != null && frame.name() != null) return frame.name();
		return sprite.getTexture() == null ? "?" : sprite.getTexture().path();
	}
}
