/*
 * These tests launch the app against the LoggingServer through Start and check the ad views
 * through AppTest's static helpers. They cover the banner and icon refresh after 30 s, the login
 * record and the dialog ad's link, the house ad shown after leaving the quest select,
 * AdvertisementManager's deferred show and hide calls, and disabled ads staying off.
 */
package com.bratetra.limited.loggingsystem;

import static com.bratetra.limited.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bratetra.limited.Start;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsAndLoggingTest {
	@Test
	public void adsShowAndRefresh() throws Exception {
		Start.launch(null, null, null);
		// After 30 s, both the banner and the icon are new view instances and are still shown.
		View banner = ad(true), icon = ad(false);
		assertTrue(adsShown());
		Start.advance(30000);
		assertNotSame(banner, ad(true));
		assertNotSame(icon, ad(false));
		assertTrue(adsShown());
	}

	@Test
	public void loginDialogAdAndHouseAd() throws Exception {
		Start.launch("New game out", "http://dialog.example/", "http://house.example/ad");
		// The dialog text comes from the login response, so the test waits until it is the message
		// shown.
		waitFor(() -> "New game out".equals(message()));
		// The first server record is the login, carrying the app name and the screen width of 720
		// px.
		Map<String, String> login = Start.server.getRecords().get(0);
		assertEquals("login", login.get("endpoint"));
		assertEquals("Puyo Ponyo Quest", login.get("app"));
		assertEquals("720", login.get("width"));
		Start.press("positive");
		Start.advance(3000);
		// The positive button opens the dialog's link; three seconds later, no dialog remains.
		assertEquals("http://dialog.example/", shadowOf(app()).getNextStartedActivity().getDataString());
		assertNull(dialog());
		Start.tap(360, 560);
		Start.advance(1000);
		// Back from the quest select asks for confirmation; confirming brings the house ad up.
		Start.back();
		Start.press("positive");
		Start.advance(2000);
		assertTrue(app().m_loggingSystem.isShowingHouseAds());
		// While the house ad shows, a tap at (360,560) leaves the title scene in place.
		Start.tap(360, 560);
		Start.advance(1000);
		assertTrue(Start.screen().contains("layer TitleScene"));
		View house = houseAd();
		assertEquals("http://house.example/ad", shadowOf((WebView) house).getLastLoadedUrl());
		// The touch goes straight to the web view as a DOWN then an UP; one second later, the
		// house ad is gone and the same title tap reaches the quest game.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			house.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 360, 640, 0));
		Start.advance(1000);
		assertNull(houseAd());
		Start.tap(360, 560);
		Start.advance(1000);
		assertTrue(Start.screen().contains("layer QuestGameScene"));
	}

	@Test
	public void deferredAdState() throws Exception {
		Start.launch(null, null, null);
		AdvertisementManager m = app().m_loggingSystem.m_advertisementManager;
		// The set* calls take effect on a later looper turn: ads are still shown right after the
		// calls and hidden one second later, and the show calls behave the same way.
		m.setHideAds();
		m.setHideIconAds();
		assertTrue(adsShown());
		Start.advance(1000);
		assertTrue(adsHidden());
		m.setShowAds();
		m.setShowIconAds();
		assertTrue(adsHidden());
		Start.advance(1000);
		assertTrue(adsShown());
	}

	@Test
	public void disabledAdsStayOff() throws Exception {
		Start.launch(null, null, null);
		AdvertisementManager m = app().m_loggingSystem.m_advertisementManager;
		// After disableAds, explicit show calls and 31 s of idle, past the 30 s refresh, still
		// create neither ad.
		m.disableAds();
		assertTrue(ad(true) == null && ad(false) == null);
		m.showAds();
		m.showIconAds();
		m.setShowAds();
		Start.advance(31000);
		assertTrue(ad(true) == null && ad(false) == null);
	}
}
