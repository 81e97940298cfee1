/*
 * Robolectric tests driving the whole app on a 360x640dp xhdpi screen, so tap coordinates and
 * widths are in a 720x1280 pixel space. Each test launches through Start, taps, presses back or
 * advances time, and then checks the text dump from Start.screen, dialogs, shared preferences,
 * started intents and the music players. The static helpers find the ad views, the house ad and
 * the latest dialog in the activity, and waitFor polls for results that arrive over HTTP.
 */
package com.bratetra.limited;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;


import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.bratetra.limited.scene.TitleScene;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTest {
	public static PuyoponyoQuest app() { return PuyoponyoQuest.getInstance(); }

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The banner (full width) or icon ad view in the activity's layout, null when none. */
	public static View ad(boolean banner) {
		for (int i = 0; i < app().fLayout.getChildCount(); i++) {
			View v = app().fLayout.getChildAt(i);
			// Only views of exactly class View count, which skips WebViews and other subclasses;
			// the banner is the one whose width is 720, i.e. 360dp times the xhdpi factor 2, while
			// the icon is 50 x 2 = 100 pixels.
			if (v.getClass() == View.class && (v.getLayoutParams().width == 720) == banner) return v;
		}
		return null;
	}

	/** The house ad's web view over the game, null when none. */
	public static View houseAd() {
		for (int i = 0; i < app().fLayout.getChildCount(); i++)
			if (app().fLayout.getChildAt(i) instanceof WebView && app().fLayout.getChildAt(i) != app().webView) return app().fLayout.getChildAt(i);
		return null;
	}

	public static boolean adsShown() {
		// Requires the banner and the icon both to be visible.
		return ad(true) != null && ad(true).getVisibility() == View.VISIBLE && ad(false).getVisibility() == View.VISIBLE;
	}

	public static boolean adsHidden() {
		// A view that is absent counts as hidden.
		return (ad(true) == null || ad(true).getVisibility() != View.VISIBLE) && (ad(false) == null || ad(false).getVisibility() != View.VISIBLE);
	}

	public static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dismissed dialog yields null, which lets backKey check that the negative button closed
		// it.
		return d != null && d.isShowing() ? d : null;
	}

	public static String message() {
		return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
	}

	/** Advances the main looper until the condition holds (real time passes too, for the HTTP thread). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 30 ms real sleep plus Start.advance(100), so about 6 s real time
		// and 20000 ms of advanced time before giving up.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(30);
			Start.advance(100);
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(condition.getAsBoolean());
	}

	static MediaPlayer music(int i) throws Exception {
		Field f = Global.class.getDeclaredField("bgm");
		f.setAccessible(true);
		// Reads Global's private player array; index 0 is the main music, 1 the game music, 2 the
		// game-over music, in loadSound's order.
		return ((MediaPlayer[]) f.get(null))[i];
	}

	static MediaPlayer mainMusic() throws Exception {
		return music(0);
	}

	@Test
	@Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
	public void launchShowsTitle() throws Exception {
		Start.launch(null, null, null);
		String s = Start.screen();
		for (String part : new String[] {"layer TitleScene", "obj_logo_ja-hd.png", "btn_start_off", "btn_sound_off", "btn_more_off", "btn_help_off"})
			assertTrue(part, s.contains(part));
		assertTrue(MainData.getFlagSound() && mainMusic().isPlaying());
		assertTrue(adsShown());
		// After a first launch the use counter is 1 and the first-install flag has been cleared.
		assertEquals(1, prefs("preference").getLong("APPIRATER_TOTAL_USES", 0));
		assertFalse(prefs("myPrefs").getBoolean("FIRST_INTALLED", true));
		waitFor(() -> Start.server.getRecords().stream().anyMatch(r -> "login".equals(r.get("endpoint")) && "ja".equals(r.get("lang"))));
	}

	@Test
	public void soundToggleLastsAcrossLaunch() throws Exception {
		ActivityController<PuyoponyoQuest> c = Start.launch(null, null, null);
		Start.tap(653, 560);
		assertFalse(MainData.getFlagSound() || mainMusic().isPlaying());
		assertTrue(Start.screen().contains("btn_mute_off"));
		assertEquals(1, prefs("Preferences").getInt("KEY_SOUND", 0));
		c.pause().stop().destroy();
		Start.launch(null, null, null);
		assertFalse(MainData.getFlagSound() || mainMusic().isPlaying());
		assertTrue(Start.screen().contains("btn_mute_off"));
		Start.tap(653, 560);
		assertTrue(MainData.getFlagSound() && mainMusic().isPlaying());
		assertTrue(Start.screen().contains("btn_sound_off"));
		assertEquals(0, prefs("Preferences").getInt("KEY_SOUND", 1));
	}

	@Test
	public void helpScreenAndHome() throws Exception {
		// The third launch argument is the house ad address; going back to the title from help is
		// expected to show it once the login answer has arrived.
		Start.launch(null, null, "http://house.example/ad");
		Start.tap(140, 713);
		Start.advance(1000);
		String s = Start.screen();
		assertTrue(s, s.contains("layer HelpScene") && s.contains("obj_helptext_en-hd.png"));
		assertTrue(adsHidden());
		Start.tap(225, 1084);
		Start.advance(1000);
		assertTrue(Start.screen().contains("layer TitleScene"));
		waitFor(() -> app().m_loggingSystem.isShowingHouseAds());
	}

	@Test
	public void backKey() throws Exception {
		Start.launch(null, null, null);
		Start.back();
		assertEquals("Are you sure to exit Puyo Ponyo Quest?", message());
		assertEquals("Exit", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		Start.press("negative");
		Start.advance(100);
		assertNull(dialog());
		// Title Start, then the first level slot, as in GameFlowTest.playLevel1.
		Start.tap(360, 560);
		Start.advance(1000);
		Start.tap(135, 463);
		Start.advance(2000);
		Start.back();
		assertEquals("Do you go back to the Top?", message());
		Start.press("positive");
		Start.advance(1000);
		assertTrue(Start.screen().contains("layer TitleScene"));
		assertTrue(mainMusic().isPlaying() && !music(1).isPlaying() && !music(2).isPlaying());
		app().setWebView();
		Start.advance(1000);
		Start.back();
		Start.advance(1000);
		assertNull(dialog());
		assertEquals(View.INVISIBLE, app().webView.getVisibility());
		assertTrue(adsShown());
		app().test();
		assertEquals("Are you sure to exit 100Fusumas?", message());
		Start.press("positive");
		Start.advance(100);
		assertTrue(app().isFinishing());
	}

	@Test
	public void shareOpensChooser() throws Exception {
		Start.launch(null, null, null);
		// The share handler is called directly; it should start a chooser wrapping a send intent
		// whose text begins with the game's title.
		TitleScene.getInstance().onTwitterButton(null);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Let's play\u300ePuyo Ponyo Quest\u300f"));
	}

	@Test
	public void moreAppsOpensOfferWall() throws Exception {
		Start.launch(null, null, null);
		Start.tap(223, 880);
		// The only check is that something was logged under the "AppConnect" tag.
		assertFalse(ShadowLog.getLogsForTag("AppConnect").isEmpty());
	}

	@Test
	public void promoPage() throws Exception {
		Start.launch(null, null, null);
		app().setWebView();
		// The promo address carries the app name form-encoded (spaces as "+"), the language and
		// the platform.
		assertEquals("http://promo.example/app/apps.php?pn=Puyo+Ponyo+Quest&l=en&os=android", shadowOf(app().webView).getLastLoadedUrl());
		Start.advance(1000);
		assertEquals(View.VISIBLE, app().webView.getVisibility());
		assertTrue(adsHidden());
		app().openUru("http://link.example/");
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://link.example/", view.getDataString());
	}

	@Test
	public void lifecycle() throws Exception {
		ActivityController<PuyoponyoQuest> c = Start.launch(null, null, null);
		// While paused, 500 ms of advanced time must not change the screen dump and the main music
		// must be paused; after resume both go on.
		c.pause();
		String s = Start.screen();
		Start.advance(500);
		assertEquals(s, Start.screen());
		assertFalse(mainMusic().isPlaying());
		c.resume();
		Start.advance(500);
		assertNotEquals(s, Start.screen());
		assertTrue(mainMusic().isPlaying());
		c.pause().stop().destroy();
		assertNull(CCDirector.sharedDirector().getRunningScene());
		Field refresh = PuyoponyoQuest.class.getDeclaredField("mRedrawHandler");
		refresh.setAccessible(true);
		// After destroy no redraw message (what 0) may still be queued on the activity's private
		// handler.
		assertFalse(((android.os.Handler) refresh.get(c.get())).hasMessages(0));
	}
}
