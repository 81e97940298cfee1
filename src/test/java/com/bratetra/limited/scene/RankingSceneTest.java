/*
 * This test seeds hit and time high scores in the "Preference" file and sets MainData's static
 * current scores. It then shows RankingScene and checks label text and colours on both tabs, and
 * that the home button returns to the title. The finally block resets those statics so later tests
 * start at 0.
 */
package com.bratetra.limited.scene;

import static org.junit.Assert.*;

import android.content.Context;

import com.bratetra.limited.MainData;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Start;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingSceneTest {
	@Test
	public void showsTopTenPerTabHighlightsCurrentScoreAndGoesHome() throws Exception {
		Start.launch(null, null, null);
		// Only rows 0 and 9 of the hit table and rows 0 to 2 of the time table get values, and
		// only rows 0 and 1 get dates.
		PuyoponyoQuest.getInstance().getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
			.putInt("HISCOREHIT0", 50).putString("DATETIMEHIT0", "2024/01/02").putInt("HISCOREHIT9", 30)
			.putFloat("HISCORETIME0", 20.25f).putFloat("HISCORETIME1", 12.5f).putFloat("HISCORETIME2", 12.05f).putString("DATETIMETIME1", "2024/03/04").commit();
		// These match HISCOREHIT9 (30) and HISCORETIME1 (12.5), so those rows are the ones
		// highlighted.
		MainData.KnockScore = 30;
		MainData.TimeScore = 12.5f;
		try {
			CCDirector.sharedDirector().replaceScene(RankingScene.scene());
			Start.advance(1000);
			RankingScene r = RankingScene.getInstance();
			// A missing date shows as 0000/00/00, and hit scores get a "Hits" suffix.
			assertEquals("50Hits 2024/01/02 30Hits 0000/00/00", r.Score[0].getString() + " " + r.Date[0].getString() + " "
					+ r.Score[9].getString() + " " + r.Date[9].getString());
			assertEquals("10", r.Rank[9].getString());
			// Row 9 is yellow because it holds the current score; row 0 stays white.
			assertEquals(ccColor3B.ccYELLOW, r.Score[9].getColor());
			assertEquals(ccColor3B.ccWHITE, r.Score[0].getColor());
			assertTrue(r.NormalTab.getVisible() && !r.TimeAttackTab.getVisible());

			// The tap at (383,505) switches to the time tab; only one tab is visible at a time.
			Start.tap(383, 505);
			assertTrue(!r.NormalTab.getVisible() && r.TimeAttackTab.getVisible());
			// Times print with a colon for the point: 20.25 shows as "20:25", 12.5 as "12:50" and
			// 12.05 as "12:05".
			assertEquals("20:25 12:50 2024/03/04 12:05", r.Score[0].getString() + " " + r.Score[1].getString() + " " + r.Date[1].getString() + " " + r.Score[2].getString());
			assertEquals(ccColor3B.ccYELLOW, r.Date[1].getColor());
			assertEquals(ccColor3B.ccWHITE, r.Score[9].getColor());

			// The button at (270,1068) goes back, and one second later the title is the first
			// listed layer.
			Start.tap(270, 1068);
			Start.advance(1000);
			assertTrue(Start.screen().startsWith("layer TitleScene"));
		} finally {
			// Static fields outlive this test, so they are reset even when an assertion fails.
			MainData.KnockScore = 0;
			MainData.TimeScore = 0;
		}
	}
}
