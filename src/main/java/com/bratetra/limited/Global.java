package com.bratetra.limited;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lisods.supperzzle.R;

/**
 * Game constants and sound: SoundPool plays the effects, one MediaPlayer each the three musics.
 * Nothing sounds while MainData's sound flag is off.
 */
public class Global {
	public static final int GAME_MODE_QUEST = 1;
	public static final int GAME_MODE_CLASSIC = 2;

	// A quest round's full time in ms.
	public static final int QUEST_GAME_TIME = 120000;
	public static final int QUEST_MODE_GEM_COUNT = 6;
	// In seconds; the menus' fades take half of it.
	public static final float LEVEL_CLEAR_MENU_DURATION = 1.0f;
	// Points for each cleared gem.
	public static final int COMBINE_SCORE_BONUS = 10;
	// A score above STAR_SCORE earns the second star, more than STAR_TIME ms left the third.
	public static final int STAR_SCORE = 2000;
	public static final int STAR_TIME = 60000;

	public static final int EFF_BUTTON = 0;
	public static final int EFF_HEART = 1;
	public static final int EFF_APPLE = 2;
	public static final int EFF_EXCHANGE = 3;
	private static final int EFF_COMBINE = 4;

	public static final int BGM_MAIN = 5;
	private static final int BGM_GAME = 6;
	private static final int BGM_GAMEOVER = 7;
	public static int CURRENT_BGM = 0;

	private static SoundPool soundPool;
	private static int[] effIds = new int[5];
	private static MediaPlayer[] bgm = new MediaPlayer[3];
	private static MediaPlayer pausedBgm;

	public static void loadSound(Context context) {
		if (soundPool != null) soundPool.release();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		int[] eff = {R.raw.eff_button, R.raw.eff_heart, R.raw.eff_apple, R.raw.eff_exchange, R.raw.eff_combine};
		for (int i = 0; i < eff.length; i++)
			effIds[i] = soundPool.load(context, eff[i], 1);
		int[] music = {R.raw.bgm_main, R.raw.bgm_game, R.raw.bgm_gameover};
		for (int i = 0; i < music.length; i++) {
			if (bgm[i] != null) bgm[i].release();
			bgm[i] = MediaPlayer.create(context, music[i]);
			if (bgm[i] != null) bgm[i].setLooping(music[i] != R.raw.bgm_gameover);
		}
		pausedBgm = null;
		CURRENT_BGM = 0;
	}

	public static void playEff(int id) {
		if (soundPool != null && MainData.getFlagSound())
			soundPool.play(effIds[id], 1f, 1f, 0, 0, 1f);
	}

	public static void playEffButton() {
		playEff(EFF_BUTTON);
	}

	public static void playCombineSound() {
		playEff(EFF_COMBINE);
	}

	// One music at a time: the current one stops first.
	private static void playMusic(int id) {
		if (CURRENT_BGM != 0) stopMusic(CURRENT_BGM);
		CURRENT_BGM = id;
		pausedBgm = null;
		MediaPlayer player = bgm[id - BGM_MAIN];
		if (player == null || !MainData.getFlagSound()) return;
		player.seekTo(0);
		player.start();
	}

	private static void stopMusic(int id) {
		MediaPlayer player = bgm[id - BGM_MAIN];
		if (player != null && player.isPlaying()) player.pause();
		if (pausedBgm == player) pausedBgm = null;
		if (CURRENT_BGM == id) CURRENT_BGM = 0;
	}

	public static void playMainMenuMusic() { playMusic(BGM_MAIN); }
	public static void stopMainMenuMusic() { stopMusic(BGM_MAIN); }
	public static void playGameMusic() { playMusic(BGM_GAME); }
	public static void stopGameMusic() { stopMusic(BGM_GAME); }
	public static void playGAMEOVERMusic() { playMusic(BGM_GAMEOVER); }
	public static void stopGAMEOVERMusic() { stopMusic(BGM_GAMEOVER); }

	// Pauses the music that is playing; the resume calls go on with it.
	public static void pauseMusic() {
		for (MediaPlayer player : bgm) {
			if (player != null && player.isPlaying()) {
				player.pause();
				pausedBgm = player;
			}
		}
	}

	public static void resumeMusic() {
		if (pausedBgm != null && MainData.getFlagSound()) {
			pausedBgm.start();
			pausedBgm = null;
		}
	}

	public static void resumeGameMusic() {
		resumeMusic();
	}

	public static void muteSound() {
		pauseMusic();
	}

	public static void unMuteSound() {
		resumeMusic();
	}
}
