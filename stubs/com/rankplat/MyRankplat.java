// Stand-in for the Rankplat online leaderboard SDK (com.rankplat.MyRankplat): a local leaderboard that keeps the scores sent to each board and shows them in a dialog.
package com.rankplat;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MyRankplat {
	/** The dialog id showLeaderboard passes to showDialog; setBuilder builds the dialog for this id only. */
	public static final int RANKPLAT_DIALOG_ID = 1002;
	/** The mode sendScore takes for each board: RANKPLAT_LEADERBOARD_MODE[board]. */
	public static final long[] RANKPLAT_LEADERBOARD_MODE = { 1L };
	/** Each board keeps at most this many scores. */
	private static final int MAX_SCORES = 10;

	private static MyRankplat _instance;
	private Activity activity;
	private int count = 1;
	private final List<Long> ownScores = new ArrayList<Long>();
	private final List<List<Long>> boards = new ArrayList<List<Long>>();

	public static synchronized MyRankplat getInstance() {
		if (_instance == null) _instance = new MyRankplat();
		return _instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	/** Sets the number of boards shown. */
	public synchronized void setCount(int n) {
		count = n;
	}

	/** Sets the player's own score on a board, shown above its ranking. */
	public synchronized void setScore(int board, long score) {
		board(board);
		ownScores.set(board, score);
	}

	/** Sends a score to the board whose mode is given; the board keeps its best MAX_SCORES distinct scores, best first. */
	public synchronized void sendScore(long score, long mode) {
		for (int b = 0; b < RANKPLAT_LEADERBOARD_MODE.length; b++) {
			if (RANKPLAT_LEADERBOARD_MODE[b] != mode) continue;
			List<Long> list = board(b);
			if (list.contains(score)) return;
			int i = 0;
			while (i < list.size() && list.get(i) >= score) i++;
			list.add(i, score);
			if (list.size() > MAX_SCORES) list.remove(MAX_SCORES);
			return;
		}
	}

	/** Shows the leaderboard dialog on the activity's UI thread, rebuilt so it lists the current scores. */
	public void showLeaderboard(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.removeDialog(RANKPLAT_DIALOG_ID);
				activity.showDialog(RANKPLAT_DIALOG_ID);
			}
		});
	}

	/** Builds the leaderboard dialog for RANKPLAT_DIALOG_ID on the activity given to init; null for any other id. */
	public synchronized AlertDialog setBuilder(int id) {
		if (id != RANKPLAT_DIALOG_ID || activity == null) return null;
		StringBuilder text = new StringBuilder();
		for (int b = 0; b < count; b++) {
			if (count > 1) text.append("Board ").append(b + 1).append('\n');
			if (ownScores.size() > b && ownScores.get(b) != null) text.append("Your score: ").append(ownScores.get(b)).append('\n');
			List<Long> list = board(b);
			if (list.isEmpty()) text.append("No scores yet\n");
			for (int i = 0; i < list.size(); i++) text.append(i + 1).append(". ").append(list.get(i)).append('\n');
		}
		return new AlertDialog.Builder(activity).setTitle("Leaderboard").setMessage(text.toString().trim())
			.setCancelable(true).setPositiveButton("Close", null).create();
	}

	private List<Long> board(int b) {
		while (boards.size() <= b) { boards.add(new ArrayList<Long>()); ownScores.add(null); }
		return boards.get(b);
	}
}
