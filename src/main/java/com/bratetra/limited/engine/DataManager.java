/*
 * Wraps the "Preferences" shared-preferences file, taken from the cocos2d director's activity,
 * with int and String getters and setters. shareInstance creates it on first use, so the director
 * must already have an activity by then. Every save commits synchronously.
 */
package com.bratetra.limited.engine;

import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

public class DataManager 
{
	static DataManager _instance = null;
	
	public SharedPreferences sharedpref;
	
	public DataManager() {
		sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
	}
	
	public int getData( String key, int defaultValue ) {
		return sharedpref.getInt(key, defaultValue);
	}
	
	public String getData( String key, String defaultValue ) {
		return sharedpref.getString(key, defaultValue);
	}
	
	public void saveData( String key, int value ) {
		sharedpref.edit().putInt(key, value).commit();
	}
	
	public void saveData( String key, String value ) {
		sharedpref.edit().putString(key, value).commit();
	}
	
	public static DataManager shareInstance() {
		if ( _instance == null ) {
			_instance = new DataManager();
		}
		return _instance;
	}

}
