/*
 * Stores rankings and user settings in SQLite and keeps quest progress, gem-help flags and quest
 * high scores in separate shared-preferences files. Ranking inserts throw SQLException when no
 * positive row id comes back, and the ranking loaders return open cursors that the caller must
 * close. m_power and m_sound mirror the single row of the user table through loadUserData and
 * saveUserData. A quest stage key reads 0 until it is written; saveNextQuestStage and
 * setFirstQuestStage set it to 1 and saveFinishQuestPage sets it to 2, and a 2 is never turned
 * back into 1. MyXMLHandler fills m_name and m_score from player elements.
 */
package com.bratetra.limited.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 저장되는 정보
 * 
 * 게임진행
 * location
 * user
 * 
 */
 
public class GameData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "aquajewelplus.db";
	/**
	 * Opening the file with a higher stored version than this one runs onUpgrade.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String RANKING_TABLE_NAME = "ranking";
	private static final String CRAZYRANKING_TABLE_NAME = "crazyranking";
	private static final String LOCATION_TABLE_NAME = "location";
	private static final String USER_TABLE_NAME = "user";
	private static final String LAST_GAME_TABLE_NAME = "lastGame";
	private static final String LAST_GAME_GEMS_TABLE_NAME = "lastGameGem";

	
	/**
	 * These defaults seed the user row in onCreate and onUpgrade, and loadUserData overwrites
	 * them.
	 */
	public double m_power = 0;
	public int m_sound = 1;
	
	/**
	 * m_count counts finished player elements and indexes the next slot in m_name and m_score.
	 */
	public int m_count = 0;
	public String m_name[] = new String[10];
	public int m_score[] = new int[10];
	
	public void addCrazyRanking(String name, int score) {
		// Rows carry the insert time in epoch milliseconds next to the name and score.
		long currentTime = new Date().getTime();
		
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("SCORE", score);
		values.put("CURRENTTIME", currentTime);
				
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 on failure, and SQLite row ids start at 1, so any value above 0 means
		// success.
		long rowId = db.insert(CRAZYRANKING_TABLE_NAME, "", values);
		if (rowId > 0) {
			return;
		}
		
		throw new SQLException("Failed to insert row");
	}
	
	GameData(Context context) {
		// The database file and schema version are fixed, so SQLiteOpenHelper calls onCreate or
		// onUpgrade the first time a database is opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}

	public void addRanking(String name, int score) {
		long currentTime = new Date().getTime();
		
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("SCORE", score);
		values.put("CURRENTTIME", currentTime);
				
		SQLiteDatabase db = getWritableDatabase();
		long rowId = db.insert(RANKING_TABLE_NAME, "", values);
		if (rowId > 0) {
			return;
		}
		
		throw new SQLException("Failed to insert row");	
	}
	
	public void addOnlineRanking(int score, String name){
	}
	
	public void addOnlineQuest(Context context, int currentStage){
		int start = 0;
		
		// Picks the first of 20 consecutive stages; for example, stage 35 gives start 20 and sums
		// the keys questhiscore21 through questhiscore40.
		if (currentStage <= 20){
			start = 0;
		} 
		else {
			if (currentStage > 20 && currentStage <= 40){
				start = 20;
			} 
			else if (currentStage > 40 && currentStage <= 60){
				start = 40;
			}
		}
		
		int totalQuestScore = 0;
		for (int i = start; i < 20+start; i++){
			int value = getQuestHiScore(context, "questhiscore"+(i+1));
			
			totalQuestScore += value;
		}
	}
	
	public void addOnlineTotalQuest(Context context, String score){
	}
	
	public void close() {
		// Gets the writable handle in order to close it; the next get call reopens the database.
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.close();
		}
	}
	
	public boolean hasSavedGame() {
		SQLiteDatabase db = getReadableDatabase();
		
		// Limit "1" reads at most one row; any saved row makes this return true.
		Cursor c = db.query(LAST_GAME_TABLE_NAME, null, "", null, "", "", "", "1");
		int count = c.getCount();
		if (count == 0) {
			c.close();
			return false;
		}
		c.close();
		
		return true;
	}
	
	public Cursor loadCrazyRanking(int limit) {
		SQLiteDatabase db = getReadableDatabase();
		
		// Returns rows highest score first, capped at limit rows.
		Cursor c = db.query(CRAZYRANKING_TABLE_NAME, null, "", null, "", "", "SCORE DESC", Long.toString(limit));
			
		return c;
	}
	
	public int loadCurrentQuestStage(Context context){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		// Falls back to stage 1 when nothing has been saved yet.
		int stage = sharedpref.getInt("currentstage", 1);
		
		return stage;	
	}
	
	public int loadFinishQuestStage(Context context, String key){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		int stage = sharedpref.getInt(key, 0);
		return stage;
	}
	
	public int loadGemHelp(Context context, String key){
		SharedPreferences sharedpref = context.getSharedPreferences("gemhelp", 0);
		int gem = sharedpref.getInt(key, 0);
		return gem;
	}
	
	public Location loadLocation() {
		return null;
	}
	
	public Cursor loadRanking(int limit) {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor c = db.query(RANKING_TABLE_NAME, null, "", null, "", "", "SCORE DESC", Long.toString(limit));
			
		return c;
	}
	
	public void loadUserData() {
		SQLiteDatabase db = getReadableDatabase();

		// Columns are read by position: POWER is column 0 and SOUND is column 1, as onCreate
		// defines them. An empty table leaves the fields unchanged.
		Cursor c = db.query(USER_TABLE_NAME, null, "", null, "", "", "", "1");
		int count = c.getCount();
		if (count == 0) {
			c.close();
			return;
		}
		
		c.moveToFirst();
		m_power = c.getDouble(0);
		m_sound = c.getInt(1);
		c.close();		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and creates all six tables.
		db.execSQL("CREATE TABLE " + RANKING_TABLE_NAME + " ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER);");
		db.execSQL("CREATE TABLE " + CRAZYRANKING_TABLE_NAME + " ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER);");
		db.execSQL("CREATE TABLE " + LOCATION_TABLE_NAME + " ( PROVIDER TEXT, LONGITUDE DOUBLE, LATITUDE DOUBLE, ALTITUDE DOUBLE);");
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( POWER DOUBLE, SOUND INTEGER);");
		db.execSQL("CREATE TABLE " + LAST_GAME_TABLE_NAME + " ( GAMEMODE INTEGER, STAGE INTEGER, DURATIONLEFT INTEGER, CHAIN INTEGER, LEVEL INTEGER, SCORE INTEGER, POWER INTEGER);");
		db.execSQL("CREATE TABLE " + LAST_GAME_GEMS_TABLE_NAME + " ( I INTEGER, J INTEGER, TYPE INTEGER, COMBINETIME INTEGER, LOCKED INTEGER);");
	
		// Seeds the single user row so loadUserData finds values on the first launch.
		ContentValues values = new ContentValues();
		values.put("POWER", m_power);
		values.put("SOUND", m_sound);
		db.insert(USER_TABLE_NAME, "", values); // 1회 실행
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 9 or 10 only the user table is rebuilt, so rankings and the other tables
		// survive; the user row is reset to the current field values. Any other old version drops
		// every table and recreates the schema through onCreate.
		if ( oldVersion == 9 || oldVersion == 10 ) {
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
			db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( POWER DOUBLE, SOUND INTEGER);");
			ContentValues values = new ContentValues();
			values.put("POWER", m_power);
			values.put("SOUND", m_sound);
			db.insert(USER_TABLE_NAME, "", values);
		} else {
			db.execSQL("DROP TABLE IF EXISTS " + RANKING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CRAZYRANKING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LAST_GAME_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LAST_GAME_GEMS_TABLE_NAME);
			onCreate(db); // 재 정의함			
		}
	}
	
	
	public void saveCurrentQuestStage(Context context, int currentStage){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		
		SharedPreferences.Editor editor = sharedpref.edit();
		editor.putInt("currentstage", currentStage);
		editor.commit();	
	}
	
	public void saveFinishQuestPage(Context context, String stage){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		SharedPreferences.Editor editor = sharedpref.edit();
		// Writes 2 under the given stage key to mark that stage finished.
		editor.putInt(stage, 2);
		editor.commit();
	}

	public void saveGemHelp(Context context, String gem){
		SharedPreferences sharedpref = context.getSharedPreferences("gemhelp", 0);
		SharedPreferences.Editor editor = sharedpref.edit();
		// Writes 1 under the gem key; loadGemHelp returns 0 for keys never written.
		editor.putInt(gem, 1);
		editor.commit();
	}
	
	public void saveLocation(Location loc) {
	}

	public void saveNextQuestStage(Context context, String nextStage){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		
		int stage  = sharedpref.getInt(nextStage, 0);
		// Writes 1 only if the stage is not already 2, so a finished stage stays finished.
		if (stage != 2){
			SharedPreferences.Editor editor = sharedpref.edit();
			editor.putInt(nextStage, 1);
			editor.commit();
		}
	}
	
	public void saveUserData() {
		SQLiteDatabase db = getReadableDatabase();
		getWritableDatabase();		
		
		// The cursor is used only to count rows, which decides between insert and update.
		Cursor c = db.query(USER_TABLE_NAME, null, "", null, "", "", "", "1");
		
		ContentValues values = new ContentValues();
		values.put("POWER", m_power);
		values.put("SOUND", m_sound);
		
		int count = c.getCount();
		if (count == 0) {
			db.insert(USER_TABLE_NAME, "", values);
		}
		else {
			// With an empty where clause, update applies to every row in the user table.
			db.update(USER_TABLE_NAME, values, "", null);
		}
		
		c.close();
	}
	
	public void setFirstQuestStage(Context context){
		SharedPreferences sharedpref = context.getSharedPreferences("queststage", 0);
		
		// The setfirstquest marker makes this a one-time step that sets queststage1 to 1.
		int i = sharedpref.getInt("setfirstquest", 0);
		if (i == 0){
			SharedPreferences.Editor editor = sharedpref.edit();		
			editor.putInt("queststage1", 1);
			editor.putInt("setfirstquest", 1);
			editor.commit(); 
		}
	}
	
	public void setQuestHiScore(Context context, String key, int score){
		// Overwrites the stored score without comparing, so the caller decides whether the new
		// score is higher.
		SharedPreferences sharedpref = context.getSharedPreferences("questhiscore", 0);
		SharedPreferences.Editor editor = sharedpref.edit();
		editor.putInt(key, score);
		editor.commit();
	}
	
	public int getQuestHiScore(Context context, String key){
		SharedPreferences sharedpref = context.getSharedPreferences("questhiscore", 0);
		return sharedpref.getInt(key, 0);
	}
	
	/**
	 * SAX handler: startElement raises the currentElement flag, characters captures text while it
	 * is raised, and endElement files that text under the slot at m_count.
	 */
	private class MyXMLHandler extends DefaultHandler {
		
		Boolean currentElement = false;
		String currentValue = null; 
		
		public void characters(char[] buffer, int start, int length) throws SAXException 
		{
			if (currentElement) {
				// Clearing the flag keeps only the first text chunk after a start tag.
				currentValue = new String(buffer, start, length);
				currentElement = false;
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException 
		{
			currentElement = false;
			
			if (localName.equalsIgnoreCase("name")) {
				m_name[m_count] = currentValue;
			}
			else if (localName.equalsIgnoreCase("score")) {
				m_score[m_count] = Integer.parseInt(currentValue);
			}
			else if (localName.equalsIgnoreCase("player")) {
				// Closing a player element moves m_count on to the next slot.
				m_count++;
			}
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
		{
			currentElement = true;
			
			if (localName.equalsIgnoreCase("players")) {
				// An opening players element resets the count so a new list fills from slot 0.
				m_count = 0;
			}
			else if (localName.equalsIgnoreCase("player")) {
				
			}
			else if (localName.equalsIgnoreCase("name")) {
				
			}
		}
	}
}
