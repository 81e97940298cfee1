/*
 * These tests play real quest levels through Start. play opens a level from the title screen, and
 * board replaces every gem with a fixed pattern and holds the refill. run plants gem types and
 * flags them for checking, then the tests advance the looper and inspect the GemManager grid, the
 * score, the saved data, or the panel sprites read from Start.screen(). Screen positions use a
 * cell grid 90 px apart, with row 0 at the bottom.
 */
package com.bratetra.limited.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.Start;
import com.bratetra.limited.engine.DataManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameRulesTest {
	/** Launches, opens the quest select through Start and starts the level. */
	static MyGameLayer play(int level) throws Exception {
		// The tap at (360,560) on the title opens the quest select; 1.5 s after startQuestGame,
		// the game layer is ready.
		Start.launch(null, null, null);
		Start.tap(360, 560);
		Start.advance(1000);
		PuyoponyoQuest.getInstance().startQuestGame(level);
		Start.advance(1500);
		return PuyoponyoQuest.getInstance().getCurrGameLayer();
	}

	/** Deals a known board without matches or moves (types 1-4) and holds the refill so cleared cells stay empty. */
	public static GemManager board(MyGameLayer l) {
		// A fill delay of 1000 keeps emptied cells empty long enough for the asserts to see nulls.
		GemManager m = l.myGemManager;
		m.myFillGemDelayTime = 1000;
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				// Existing gem sprites are removed so they do not linger on screen or in screen()
				// output.
				if (m.getObject(i, j) != null) m.getObject(i, j).mySprite.removeFromParentAndCleanup(true);
				int cell = m.isGrid(i, j);
				// Only cells where isGrid returns 1 or 2 receive a gem. Type 1 + (i + 2j) % 4
				// cycles 1,2,3,4 along a row and alternates between two values up a column, so no
				// three equal types line up; (0,0)=1, (1,0)=2 and (0,1)=3.
				if (cell == 1 || cell == 2) m.setGem(i, j, 1 + (i + 2 * j) % 4);
			}
		return m;
	}

	/** Puts gems of one type on the cells (i, j pairs), flagged to be checked on the next frame. */
	static void run(GemManager m, int type, int... cells) {
		// Cells come as (i, j) pairs; setting the flag makes the manager check that gem for
		// matches on its next update.
		for (int k = 0; k < cells.length; k += 2) {
			m.setGem(cells[k], cells[k + 1], type);
			m.getObject(cells[k], cells[k + 1]).myNeedCheckCombinationFlag = true;
		}
	}

	/** Clears every gem (the game's killALL, the help button's cheat), waits for the clear button and taps it. */
	public static void clearLevel(MyGameLayer l) {
		// Waits up to 100 × 100 ms = 10 s for STAGE_LEVEL_CLEAR, then 1.2 s more before tapping
		// (360,740) on the clear screen.
		l.killALL();
		for (int t = 0; t < 100 && l.myStage != MyGameLayer.STAGE_LEVEL_CLEAR; t++) Start.advance(100);
		Start.advance(1200);
		Start.tap(360, 740);
		Start.advance(1500);
	}

	static void tapCell(int i, int j) {
		// Cell (i,j) has its centre at x = 45 + 90i and y = 1123 − 90j, so (0,0) is at (45,1123)
		// and (7,7) at (675,493).
		Start.tap(45 + 90 * i, 1123 - 90 * j);
	}

	/** The visible panel images at the cell. */
	static String panel(int i, int j) {
		// Matches only panel sprites that screen() prints at exactly the cell's centre; several
		// panels are concatenated in draw order, and none gives "".
		Matcher m = Pattern.compile("sprite (panel_\\w+\\.png) at " + (45 + 90 * i) + "," + (1123 - 90 * j) + "\n").matcher(Start.screen());
		StringBuilder s = new StringBuilder();
		while (m.find()) s.append(m.group(1));
		return s.toString();
	}

	@Test
	public void swapThatMatchesIsKeptOtherGoesBack() throws Exception {
		// Type 5 at (0,0), (1,0) and (2,1): swapping (2,1) down with (2,0) completes a row of
		// three in row 0.
		GemManager m = board(play(1));
		m.setGem(0, 0, 5);
		m.setGem(1, 0, 5);
		m.setGem(2, 1, 5);
		Gem up = m.getObject(2, 0), stay = m.getObject(5, 5);
		tapCell(2, 1);
		tapCell(2, 0);
		Start.advance(1000);
		// The gem that moved up stays at (2,1), and the cleared row 0 cells stay null because the
		// refill is held.
		assertSame(up, m.getObject(2, 1));
		assertNull(m.getObject(0, 0));
		assertNull(m.getObject(2, 0));

		// In the dealt pattern, this swap makes no line, so both gems return and the tapped gem's
		// x is back at START_X + 5 × 80.
		tapCell(5, 5);
		tapCell(6, 5);
		Start.advance(1000);
		assertSame(stay, m.getObject(5, 5));
		assertEquals(GemManager.START_X + 5 * 80, stay.myX, 0);
		assertNotNull(m.getObject(6, 5));
	}

	@Test
	public void runClearsAndScoresCellsTimesBonusTimesChain() throws Exception {
		MyGameLayer l = play(1);
		GemManager m = board(l);
		run(m, 5, 0, 0, 1, 0, 2, 0);
		Start.advance(500);
		assertNull(m.getObject(1, 0));
		// Three cells × 10 × 1 = 30.
		assertEquals(3 * 10 * 1, l.myScore);
		run(m, 6, 7, 2, 7, 3, 7, 4, 7, 5);
		Start.advance(500);
		assertNull(m.getObject(7, 4));
		// Four cells × 10 × 2 = 80, added to 30, gives 110.
		assertEquals(30 + 4 * 10 * 2, l.myScore);
		run(m, 37, 5, 2, 5, 3, 5, 4, 5, 5, 5, 6);
		Start.advance(500);
		assertNull(m.getObject(5, 4));
		// Five cells × 10 × 3 = 150, added to 110, gives 260.
		assertEquals(110 + 5 * 10 * 3, l.myScore);
	}

	@Test
	public void panelsStepDown() throws Exception {
		// level 47: blocks at (1,3) (1,4), double panels at (3,3) (3,4)
		GemManager m = board(play(47));
		assertEquals("panel_block2.png", panel(1, 4));
		assertEquals("panel_clear2.png", panel(3, 4));
		// Columns 2 and 3 each clear rows 3 to 5, next to the blocks in column 1 and over the
		// double panels in column 3.
		run(m, 5, 2, 3, 2, 4, 2, 5);
		run(m, 6, 3, 3, 3, 4, 3, 5);
		Start.advance(1500);
		// An ordinary cell shows no panel; the double panel drops to single, and each block drops
		// from panel_block2 to panel_clear2.
		assertEquals("", panel(2, 4));
		assertEquals("panel_clear.png", panel(3, 4));
		assertEquals("panel_clear2.png", panel(1, 4));
		assertEquals("panel_clear2.png", panel(1, 3));
		// A second clear over column 3 removes the remaining single panels at (3,4) and (3,3).
		run(m, 6, 3, 3, 3, 4, 3, 5);
		Start.advance(1500);
		assertEquals("", panel(3, 4));
		assertEquals("", panel(3, 3));
	}

	@Test
	public void countdownPanelsClearTheirLine() throws Exception {
		// level 76: column countdown at (0,7), row countdown at (0,3); each counts 5 to 8 neighbour clears
		GemManager m = board(play(76));
		// (5,3) lies in the row countdown's row and (0,0) in the column countdown's column; they
		// stay the same objects until a countdown fires.
		Gem rowWitness = m.getObject(5, 3), columnWitness = m.getObject(0, 0);
		// Each round clears three runs, beside (0,3), beside (0,7) and between them; after the
		// first round neither line has cleared yet.
		for (int round = 0; round < 4; round++) {
			run(m, 5, 0, 4, 0, 5, 0, 6);
			run(m, 6, 1, 1, 1, 2, 1, 3);
			run(m, 7, 1, 7, 2, 7, 3, 7);
			Start.advance(500);
			if (round == 0) {
				assertSame(rowWitness, m.getObject(5, 3));
				assertSame(columnWitness, m.getObject(0, 0));
			}
		}
		// After four rounds, both lines are cleared: (5,3) and (6,3) in row 3, and (0,0) in column
		// 0.
		assertNull(m.getObject(5, 3));
		assertNull(m.getObject(6, 3));
		assertNull(m.getObject(0, 0));
		Start.advance(1000);
		// The column countdown's panel remains at (0,7) as panel_block_Ver.png.
		assertEquals("panel_block_Ver.png", panel(0, 7));
	}

	@Test
	public void levelClearRaisesLevelSavesBestAndStarsAndUnlocksNext() throws Exception {
		Start.launch(null, null, null);
		DataManager data = PuyoponyoQuest.getInstance().mDataManager;
		// With level 1 already reached and a best of 999999 stored for level 2, the tap at
		// (284,463) opens level 2.
		data.saveData("KEY_LEVEL", 1);
		data.saveData("LEVEL_SCORE_1", 100);
		data.saveData("LEVEL_SCORE_2", 999999);
		Start.tap(360, 560);
		Start.advance(1000);
		Start.tap(284, 463);
		Start.advance(1500);
		MyGameLayer l = PuyoponyoQuest.getInstance().getCurrGameLayer();
		assertEquals(2, l.myCurrQuestLevel);
		clearLevel(l);
		assertTrue(l.myScore > 2000);
		// KEY_LEVEL becomes 2, and the stored best of 999999 is kept over the lower new score.
		assertEquals(2, data.getData("KEY_LEVEL", 0));
		assertEquals(999999, data.getData("LEVEL_SCORE_2", 0));
		assertEquals(1, data.getData("LEVEL_STAR_SCORE_2", 0));
		assertEquals(1, data.getData("LEVEL_STAR_TIME_2", 0));
		// The total high score is the sum of the stored level bests, 999999 + 100 = 1000099; since
		// no best was beaten, no new-record sprite appears.
		assertEquals(1000099, data.getData("KEY_HIGH_SCORE", 0));
		assertFalse(Start.screen().contains("obj_newrecord"));

		// The tap at (225,965) returns to the level select, where level 2 shows its clear mark and
		// level 3 at (432,463) is switched on and can be started.
		Start.tap(225, 965);
		Start.advance(1500);
		String s = Start.screen();
		assertTrue(s.contains("sprite 1.select/obj_clear03-hd.png at 284,463"));
		assertTrue(s.contains("button 1.select/level_003_off-hd.png at 432,463"));
		assertTrue(s.contains("sprite 1.select/obj_on-hd.png at 432,463"));
		Start.tap(432, 463);
		Start.advance(1500);
		assertEquals(3, PuyoponyoQuest.getInstance().getCurrGameLayer().myCurrQuestLevel);
	}

	@Test
	public void timerEndsTheGame() throws Exception {
		MyGameLayer l = play(1);
		GemManager m = board(l);
		// a full board with one move: no re-deal holds the timer
		m.setGem(0, 0, 5);
		m.setGem(1, 0, 5);
		m.setGem(2, 1, 5);
		// A fill delay of 0 lets the timer run: 1000 ms less 500 ms of idle leaves about 500.
		m.myFillGemDelayTime = 0;
		l.myDurationLeft = 1000;
		Start.advance(500);
		assertTrue(l.myDurationLeft > 400 && l.myDurationLeft < 600);
		// A fill delay of 1 holds the timer, so another 500 ms still reads about 500.
		m.myFillGemDelayTime = 1;
		Start.advance(500);
		assertTrue(l.myDurationLeft > 400 && l.myDurationLeft < 600);
		// Within the next two seconds, the timer reaches 0, every gem has fallen, and the
		// game-over stage and title are shown.
		Start.advance(2000);
		assertEquals(0, l.myDurationLeft);
		assertTrue(m.isALLGemFall());
		assertEquals(MyGameLayer.STAGE_GAMEOVER, l.myStage);
		assertTrue(Start.screen().contains("ttl_gameover"));
	}
}
