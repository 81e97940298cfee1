/*
 * Plays through quest mode by tapping screen coordinates on a 720x1280 pixel layout and reading
 * Start.screen dumps. Each test launches first, then seeds saved progress through the activity's
 * DataManager before navigating, so the screens read the seeded values. The checks cover paging
 * through level select, starting a level and scoring a swap, the help and pause menus holding the
 * timer, level clear, time-out and the start screen. The helpers pair each tap with an advance, so
 * scene transitions finish before the next check.
 */
package com.bratetra.limited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratetra.limited.engine.DataManager;
import com.bratetra.limited.game.GameRulesTest;
import com.bratetra.limited.game.GemManager;
import com.bratetra.limited.game.MyGameLayer;
import com.bratetra.limited.scene.GameStartScene;

import org.cocos2d.nodes.CCDirector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameFlowTest {
	private DataManager data;

	@Before
	public void launch() throws Exception {
		Start.launch(null, null, null);
		data = PuyoponyoQuest.getInstance().mDataManager;
	}

	private static void tap(float x, float y, long ms) {
		Start.tap(x, y);
		Start.advance(ms);
	}

	private static boolean shows(String what) {
		return Start.screen().contains(what);
	}

	private static MyGameLayer game() {
		return PuyoponyoQuest.getInstance().getCurrGameLayer();
	}

	/** Title Start, then level 1 on the select screen. */
	private static MyGameLayer playLevel1() {
		tap(360, 560, 1000);
		tap(135, 463, 2000);
		return game();
	}

	@Test
	public void questSelectPagesLevelsAndTurnsInARing() {
		// With level 22 reached, the expected sprites pair level 21 (score and time star keys)
		// with obj_clear03, level 22 (time key only) with obj_clear02, level 23 with the
		// current-level marker and level 24 with a closed button.
		data.saveData("KEY_LEVEL", 22);
		data.saveData("LEVEL_STAR_SCORE_21", 1);
		data.saveData("LEVEL_STAR_TIME_21", 1);
		data.saveData("LEVEL_STAR_TIME_22", 1);
		tap(360, 560, 1000);
		String s = Start.screen();
		assertTrue(s.startsWith("layer QuestGameScene"));
		assertTrue(s.contains("sprite 1.select/stage02-hd.png"));
		assertTrue(s.contains("sprite 1.select/obj_page_icon-hd.png at 297,1066"));
		assertTrue(s.contains("button 1.select/level_021_off-hd.png at 135,463"));
		assertTrue(s.contains("sprite 1.select/obj_clear03-hd.png at 135,463"));
		assertTrue(s.contains("sprite 1.select/obj_clear02-hd.png at 284,463"));
		assertTrue(s.contains("button 1.select/level_023_off-hd.png at 432,463"));
		assertTrue(s.contains("sprite 1.select/obj_on-hd.png at 432,463"));
		assertTrue(s.contains("button 1.select/level_close-hd.png at 581,463"));
		// The second page must stop before level 41.
		assertFalse(s.contains("level_041"));

		// The right arrow moves to page 3 and shifts the page icon from x 297 to 331; two left
		// taps then return to page 1.
		tap(690, 740, 1000);
		assertTrue(shows("stage03-hd.png"));
		assertTrue(shows("obj_page_icon-hd.png at 331,1066"));
		tap(30, 740, 1000);
		tap(30, 740, 1000);
		assertTrue(shows("button 1.select/level_001_off-hd.png at 135,463"));
		// Dragging right from page 1 wraps to the last page, 7, whose first slot is closed;
		// dragging left from there wraps back to page 1.
		Start.drag(200, 700, 600, 700);
		Start.advance(1000);
		assertTrue(shows("stage07-hd.png"));
		assertTrue(shows("obj_page_icon-hd.png at 466,1066"));
		assertTrue(shows("button 1.select/level_close-hd.png at 135,463"));
		Start.drag(600, 700, 200, 700);
		Start.advance(1000);
		assertTrue(shows("stage01-hd.png"));

		tap(360, 1111, 1000);
		assertTrue(shows("layer TitleScene"));
	}

	@Test
	public void levelButtonStartsItsLayoutAndADragSwapScores() {
		data.saveData("KEY_LEVEL", 1);
		tap(360, 560, 1000);
		tap(284, 463, 1000);
		MyGameLayer l = game();
		// Waits up to 50 rounds of 100 ms for the board to finish filling before reading it.
		for (int t = 0; t < 50 && !l.myGemManager.isALLGemSelected(); t++) Start.advance(100);
		String s = Start.screen();
		assertTrue(s.startsWith("layer GameScene"));
		assertTrue(s.contains("label \"002\""));
		assertTrue(s.contains("label \"000000\""));
		// Splitting on a marker gives one more piece than its number of occurrences, hence the
		// minus one: 60 cells and 60 gems, with cell (3,4) left empty.
		assertEquals(60, s.split("sprite panel_clear.png").length - 1);
		assertEquals(60, s.split("sprite jewel_").length - 1);
		assertNull(l.myGemManager.getObject(3, 4));
		assertTrue(l.myDurationLeft < Global.QUEST_GAME_TIME);

		// Three gems of colour 5 are placed so that the vertical drag lines them up; 3 cleared
		// gems x COMBINE_SCORE_BONUS 10 = 30, shown as "000030".
		GemManager m = GameRulesTest.board(l);
		m.setGem(0, 0, 5);
		m.setGem(1, 0, 5);
		m.setGem(2, 1, 5);
		Start.drag(225, 1033, 225, 1123);
		Start.advance(1000);
		assertTrue(shows("label \"000030\""));
		assertNull(m.getObject(1, 0));
	}

	@Test
	public void helpShowsTextsAndHoldsTheTimer() {
		MyGameLayer l = playLevel1();
		String line = PuyoponyoQuest.getInstance().getString(com.lisods.supperzzle.R.string.helptext1);
		// 664,252 is the help button; while the help text shows, 2000 ms of advanced time must
		// leave myDurationLeft unchanged.
		tap(664, 252, 600);
		assertTrue(shows("sprite 3.game/bg_game_help_long-hd.png"));
		assertTrue(shows("label \"" + line + "\""));
		long left = l.myDurationLeft;
		Start.advance(2000);
		assertEquals(left, l.myDurationLeft);
		tap(664, 252, 1000);
		assertFalse(shows(line));
		assertTrue(l.myDurationLeft < left);
		String extra = PuyoponyoQuest.getInstance().getString(com.lisods.supperzzle.R.string.helptext3a);
		// A third tap shows the extra help text, which must close by itself once killALL ends
		// play.
		tap(664, 252, 600);
		assertTrue(shows(extra));
		l.killALL();
		for (int t = 0; t < 100 && l.myStage == MyGameLayer.STAGE_PLAY; t++) Start.advance(100);
		Start.advance(100); // the menu ticks before the layer, so it sees the end a frame later
		assertFalse(shows(extra) || l.myWaitHelpFlag);
	}

	@Test
	public void pauseMenuResumeRetrySelectLevelHome() {
		// A stored best of 1234 should appear zero-padded to six digits in the pause menu.
		data.saveData("LEVEL_SCORE_1", 1234);
		MyGameLayer l = playLevel1();
		tap(56, 252, 600);
		assertTrue(shows("sprite 3.game/ttl_pause-hd.png"));
		assertTrue(shows("label \"001234\""));
		long left = l.myDurationLeft;
		Start.advance(2000);
		assertEquals(left, l.myDurationLeft);
		// In the pause menu 360,695 resumes, 158,882 retries with a new layer on the same level,
		// 225,965 opens level select and 146,1048 goes home.
		tap(360, 695, 1000);
		assertFalse(shows("ttl_pause"));
		assertTrue(l.myDurationLeft < left);

		tap(56, 252, 600);
		tap(158, 882, 1500);
		assertNotSame(l, game());
		assertEquals(1, game().myCurrQuestLevel);
		assertEquals(MyGameLayer.STAGE_PLAY, game().myStage);
		assertFalse(shows("ttl_pause"));

		tap(56, 252, 600);
		tap(225, 965, 1000);
		assertTrue(shows("layer QuestGameScene"));
		tap(135, 463, 1500);
		tap(56, 252, 600);
		tap(146, 1048, 1000);
		assertTrue(shows("layer TitleScene"));
	}

	@Test
	public void levelClearButtonMenuAndNext() {
		MyGameLayer l = playLevel1();
		// With isCheat set, the tap at 664,252 is expected to bring the stage to
		// STAGE_LEVEL_CLEAR.
		PuyoponyoQuest.getInstance().isCheat = true;
		tap(664, 252, 100);
		for (int t = 0; t < 100 && l.myStage != MyGameLayer.STAGE_LEVEL_CLEAR; t++) Start.advance(100);
		Start.advance(1200);
		assertTrue(shows("button 3.game/obj_text_clear-hd.png at 360,740"));
		// The expected score adds (seconds left x 0.4) squared, computed before the clear button
		// is tapped; e.g. 100 s left gives 40 x 40 = 1600 points.
		int tmp = (int) (l.myDurationLeft / 1000);
		int score = l.myScore + (int) (tmp * 0.4f * tmp * 0.4f);
		tap(360, 740, 1500);
		assertEquals(score, l.myScore);
		String s = Start.screen();
		assertTrue(s.contains("sprite 4.gameover/ttl_clear-hd.png"));
		assertTrue(s.contains("sprite 4.gameover/obj_newrecord-hd.png"));
		assertTrue(s.contains(String.format("label \"%06d\"", score)));
		// Three star sprites are expected, and the new score is saved both as the level's score
		// and as the high score.
		assertEquals(3, s.split("sprite 6.Clear/star2-hd.png").length - 1);
		assertEquals(score, data.getData("LEVEL_SCORE_1", 0));
		assertEquals(score, data.getData("KEY_HIGH_SCORE", 0));

		// The next button at 360,747 starts level 2.
		tap(360, 747, 1500);
		assertEquals(2, game().myCurrQuestLevel);
		assertTrue(shows("label \"002\""));
	}

	@Test
	public void timeOutShowsGameOverMenuAndCountsTheGame() {
		MyGameLayer l = playLevel1();
		// 2000 ms past the full quest time ensures the timer has run out; each game over adds one
		// to "questcount".
		Start.advance(Global.QUEST_GAME_TIME + 2000);
		assertEquals(MyGameLayer.STAGE_GAMEOVER, l.myStage);
		assertTrue(shows("sprite 4.gameover/ttl_gameover-hd.png"));
		assertTrue(shows("label \"000000\""));
		assertEquals(1, data.getData("questcount", 0));
		tap(158, 882, 1500);
		assertNotSame(l, game());
		assertEquals(MyGameLayer.STAGE_PLAY, game().myStage);
		assertFalse(shows("ttl_gameover"));
		Start.advance(Global.QUEST_GAME_TIME + 2000);
		assertEquals(2, data.getData("questcount", 0));
		tap(225, 965, 1000);
		assertTrue(shows("layer QuestGameScene"));
	}

	@Test
	public void startScreenNewGameStartsLevel1() {
		data.saveData("questcount", 2);
		data.saveData("KEY_SCORE", 500);
		CCDirector.sharedDirector().replaceScene(GameStartScene.scene());
		Start.advance(600);
		// The trailing newline makes sure no "(disabled)" suffix follows the button.
		assertTrue(shows("button 3.game/btn_cont_on_off-hd.png at 360,764\n"));
		tap(360, 606, 1500);
		// A default of -1 tells a missing key apart from a stored 0.
		assertEquals(0, data.getData("questcount", -1));
		assertEquals(0, data.getData("KEY_SCORE", -1));
		assertTrue(shows("layer GameScene"));
		assertTrue(shows("label \"001\""));
		assertEquals(MyGameLayer.STAGE_PLAY, game().myStage);
		CCDirector.sharedDirector().replaceScene(GameStartScene.scene());
		Start.advance(600);
		assertTrue(shows("button 3.game/btn_cont_on_off-hd.png (disabled)"));
	}
}
