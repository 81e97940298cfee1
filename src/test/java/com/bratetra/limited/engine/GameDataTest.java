/*
 * These tests run GameData against Robolectric's application context, with a real SQLite file and
 * real shared preferences. They check that rankings are read back in descending score order with a
 * row limit, and that user data survives closing and reopening the database. They also check which
 * old schema versions keep their ranking rows on upgrade, and that quest progress and quest high
 * scores are stored in preferences.
 */
package com.bratetra.limited.engine;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each row becomes its name followed by its score, separated by spaces, e.g. "b30 c20"; no
	 * rows give "".
	 */
	private String ranking(GameData data, int limit) {
		StringBuilder s = new StringBuilder();
		// limit caps the rows; with three rows, a limit of 2 keeps only the two best.
		Cursor c = data.loadRanking(limit);
		while (c.moveToNext()) s.append(c.getString(0)).append(c.getInt(1)).append(' ');
		c.close();
		return s.toString().trim();
	}

	@Test
	public void rankingsReadBestFirstAndUserDataLasts() {
		GameData data = new GameData(context);
		data.addRanking("a", 10);
		data.addRanking("b", 30);
		data.addRanking("c", 20);
		// Scores inserted in the order 10, 30, 20 are read back as 30 then 20, so ordering does
		// not depend on insertion order.
		assertEquals("b30 c20", ranking(data, 2));
		data.m_power = 2.5;
		data.m_sound = 0;
		data.saveUserData();
		// Closing and opening a new GameData shows that the power, sound and ranking values were
		// written to the database file, not held in the object.
		data.close();
		GameData again = new GameData(context);
		again.loadUserData();
		assertEquals(2.5, again.m_power, 0);
		assertEquals(0, again.m_sound);
		assertEquals("b30 c20 a10", ranking(again, 10));
		again.close();
	}

	@Test
	public void upgradeFromVersion9Or10KeepsRankingsOthersDropThem() {
		// Version 8 runs last, after the two versions that keep their rows, and each pass first
		// deletes the file so it starts from a fresh version 9, 10 or 8 schema.
		for (int version : new int[] {9, 10, 8}) {
			context.deleteDatabase("aquajewelplus.db");
			SQLiteDatabase old = context.openOrCreateDatabase("aquajewelplus.db", 0, null);
			old.execSQL("CREATE TABLE ranking ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER);");
			old.execSQL("CREATE TABLE user ( POWER DOUBLE, SOUND INTEGER);");
			old.execSQL("INSERT INTO ranking VALUES ('old', 99, 0);");
			old.setVersion(version);
			old.close();
			GameData data = new GameData(context);
			// Versions 9 and 10 keep the row ("old99"); version 8 leaves an empty ranking.
			assertEquals("from " + version, version == 8 ? "" : "old99", ranking(data, 10));
			data.close();
		}
	}

	@Test
	public void questProgressAndHighScoresInPreferences() {
		GameData data = new GameData(context);
		// A fresh install reports stage 1 as the current quest stage.
		assertEquals(1, data.loadCurrentQuestStage(context));
		data.saveCurrentQuestStage(context, 7);
		assertEquals(7, data.loadCurrentQuestStage(context));
		// After setFirstQuestStage, "queststage1" reads 1; after saveFinishQuestPage, a second
		// setFirstQuestStage and two saveNextQuestStage calls, stage 1 reads 2, stage 2 reads 1
		// and the untouched stage 3 reads 0.
		data.setFirstQuestStage(context);
		assertEquals(1, data.loadFinishQuestStage(context, "queststage1"));
		data.saveFinishQuestPage(context, "queststage1");
		data.setFirstQuestStage(context);
		data.saveNextQuestStage(context, "queststage1");
		data.saveNextQuestStage(context, "queststage2");
		assertEquals(2, data.loadFinishQuestStage(context, "queststage1"));
		assertEquals(1, data.loadFinishQuestStage(context, "queststage2"));
		assertEquals(0, data.loadFinishQuestStage(context, "queststage3"));
		data.setQuestHiScore(context, "questhiscore3", 1200);
		// A separate GameData instance reads 1200, so the high score lives in preferences rather
		// than in the instance.
		assertEquals(1200, new GameData(context).getQuestHiScore(context, "questhiscore3"));
	}
}
