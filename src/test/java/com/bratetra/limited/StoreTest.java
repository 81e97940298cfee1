/*
 * These tests check purchase handling, paid-version persistence, the rate prompt and the
 * leaderboard dialog, using the Start helpers and the helpers imported statically from AppTest. A
 * purchase outcome is simulated by writing the static BillingHelper.latestPurchase and sending
 * message 0 to the activity's mTransactionHandler. Because latestPurchase is static, the @After
 * method resets it to an unpaid result after every test. Rate-prompt timing is controlled through
 * the "preference" shared preferences and the Appirater singleton's myLastTime field.
 */
package com.bratetra.limited;

import static com.bratetra.limited.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingService;
import com.bratetra.limited.appirater.Appirater;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.scene.TitleScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreTest {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@After
	public void unpaid() {
		// A static result would otherwise carry into the next test run in the same process;
		// onlyPurchasedResultMakesPaidVersion also calls this mid-test.
		BillingHelper.latestPurchase = new BillingHelper.PurchaseResult(null, false);
	}

	private static void purchaseResult(boolean purchased) {
		BillingHelper.latestPurchase = new BillingHelper.PurchaseResult("100fusumasitem001", purchased);
		// Message 0 makes the activity handle latestPurchase; one second of idle lets that
		// complete before the asserts.
		app().mTransactionHandler.sendEmptyMessage(0);
		Start.advance(1000);
	}

	@Test
	public void purchaseNeedsBilling() throws Exception {
		Start.launch(null, null, null);
		// Creating a service and destroying it at once is what makes purchaseProc show the
		// "Network connection error" dialog with a Close button.
		Robolectric.buildService(BillingService.class).create().destroy();
		app().purchaseProc();
		assertEquals("Network connection error", message());
		assertEquals("Close", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		Start.press("negative");
		Start.advance(100);
		// With a live service the request shows no dialog and records the item id in
		// latestPurchase; the app stays unpaid and keeps its ads until a purchased result arrives.
		Robolectric.buildService(BillingService.class).create();
		app().purchaseProc();
		Start.advance(1000);
		assertNull(dialog());
		assertEquals("100fusumasitem001", BillingHelper.latestPurchase.itemId);
		assertFalse(MainData.shareInstance().isPaidVersion());
		assertTrue(adsShown());
	}

	@Test
	public void onlyPurchasedResultMakesPaidVersion() throws Exception {
		ActivityController<PuyoponyoQuest> c = Start.launch(null, null, null);
		purchaseResult(false);
		assertFalse(MainData.shareInstance().isPaidVersion());
		assertTrue(adsShown());
		purchaseResult(true);
		assertTrue(MainData.shareInstance().isPaidVersion());
		assertTrue(ad(true) == null && ad(false) == null);
		c.pause().stop().destroy();
		// latestPurchase is reset to unpaid before relaunching, so a paid state after the relaunch
		// must come from what the app saved.
		unpaid();
		Start.launch(null, null, null);
		assertTrue(MainData.shareInstance().isPaidVersion());
		assertTrue(ad(true) == null && ad(false) == null);
	}

	@Test
	public void ratePromptYes() throws Exception {
		// Six stored uses and a last time two days back are enough for the prompt to appear during
		// launch.
		prefs("preference").edit().putLong("APPIRATER_TOTAL_USES", 6).putLong("APPIRATER_LAST_TIME", System.currentTimeMillis() - 2 * DAY).commit();
		Start.launch(null, null, null);
		assertTrue(message().startsWith("If you enjoy playing Puyo Ponyo Quest"));
		Start.press("positive");
		Start.advance(100);
		// The positive answer opens the market details page for this package and stores
		// APPIRATER_RATED as true.
		assertEquals("market://details?id=" + app().getPackageName(), shadowOf(app()).getNextStartedActivity().getDataString());
		assertTrue(prefs("preference").getBoolean("APPIRATER_RATED", false));
	}

	/**
	 * Calls checkRater uses times, then reports whether dialog() returns a dialog afterwards.
	 */
	private static boolean promptAfter(int uses) {
		for (int i = 0; i < uses; i++) Appirater.getInstance().checkRater();
		return dialog() != null;
	}

	@Test
	public void ratePromptWaitsAndButtons() throws Exception {
		Start.launch(null, null, null);
		Appirater a = Appirater.getInstance();
		// Moving myLastTime back two days satisfies the time condition; five checks then show no
		// prompt, and the sixth does.
		a.myLastTime -= 2 * DAY;
		assertFalse(promptAfter(5));
		assertTrue(promptAfter(1));
		// The neutral answer leaves APPIRATER_RATED false, and a prompt needs both enough new uses
		// and a new two-day gap: eight checks alone show none.
		Start.press("neutral");
		Start.advance(100);
		assertFalse(prefs("preference").getBoolean("APPIRATER_RATED", false));
		assertFalse(promptAfter(8));
		a.myLastTime -= 2 * DAY;
		assertTrue(promptAfter(1));
		// The negative answer also stores rated as true, after which neither a two-day gap nor
		// eight uses brings the prompt back.
		Start.press("negative");
		Start.advance(100);
		assertTrue(prefs("preference").getBoolean("APPIRATER_RATED", false));
		a.myLastTime -= 2 * DAY;
		assertFalse(promptAfter(8));
	}

	@Test
	public void resultButtonShowsLeaderboard() throws Exception {
		// The score is read from the "Preferences" file; the leaderboard message starts with it,
		// e.g. "Your score: 4321".
		prefs("Preferences").edit().putInt("KEY_HIGH_SCORE", 4321).commit();
		Start.launch(null, null, null);
		TitleScene.getInstance().onResultButton(null);
		Start.advance(100);
		assertEquals("Leaderboard", shadowOf(dialog()).getTitle().toString());
		assertTrue(message().startsWith("Your score: 4321"));
	}

	/**
	 * Level 1 is reached through the title screen by tapping the quest button and then the level
	 * button at (135,463); other levels are started directly.
	 */
	private static void clearLevel(int level, int score) {
		if (level == 1) {
			Start.tap(360, 560);
			Start.advance(1000);
			Start.tap(135, 463);
		} else app().startQuestGame(level);
		Start.advance(1000);
		MyGameLayer game = app().getCurrGameLayer();
		// Setting the score and zero time before doLevelClear fixes the result that gets
		// submitted.
		game.myScore = score;
		game.myDurationLeft = 0;
		game.doLevelClear();
	}

	@Test
	public void levelClearsSubmitTotalsBestFirst() throws Exception {
		Start.launch(null, null, null);
		clearLevel(1, 700000000);
		clearLevel(2, 300000000);
		// Two seconds let the clear sequence finish before the tap at (146,1048) and the return to
		// the title.
		Start.advance(2000);
		Start.tap(146, 1048);
		Start.advance(1000);
		TitleScene.getInstance().onResultButton(null);
		Start.advance(100);
		String board = message();
		// The submitted score is the total of both clears, 700,000,000 + 300,000,000 =
		// 1,000,000,000, and it is listed ahead of level 1's 700,000,000 entry.
		assertTrue(board, board.startsWith("Your score: 1000000000"));
		assertTrue(board, board.indexOf(". 1000000000") >= 0 && board.indexOf(". 1000000000") < board.indexOf(". 700000000"));
	}
}
