package com.bratetra.limited;

import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

/**
 * Shared game state: the locale flag, the sound flag, the last ranking scores and the paid
 * version, which is kept in the "Preferences" file so that it lasts across launches.
 */
public class MainData {
	private static MainData _instance = null;
	private static boolean flagSound = true;

	public static boolean UseJapan = false;
	public static int KnockScore = 0;
	public static float TimeScore = 0;

	public static MainData shareInstance() {
		if (_instance == null) _instance = new MainData();
		return _instance;
	}

	private static SharedPreferences preferences() {
		return CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
	}

	public boolean isPaidVersion() {
		return preferences().getBoolean("KEY_PAID_VERSION", false);
	}

	// Called only once a purchase has completed.
	public static void SetPayedVersion() {
		preferences().edit().putBoolean("KEY_PAID_VERSION", true).commit();
	}

	public static void setSoundOn() {
		flagSound = true;
	}

	public static void setSoundOff() {
		flagSound = false;
	}

	public static boolean getFlagSound() {
		return flagSound;
	}
}
