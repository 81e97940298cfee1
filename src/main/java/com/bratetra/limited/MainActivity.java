package com.bratetra.limited;

import com.goodex.lib.AppConnect;

/**
 * The ad SDK's switches: IS_WHITE_USER keeps ads out of the exit dialog, showOffers opens the
 * offer wall on the running activity.
 */
public class MainActivity {
	public static boolean IS_WHITE_USER = false;

	public static void showOffers() {
		PuyoponyoQuest activity = PuyoponyoQuest.getInstance();
		AppConnect.getInstance(activity).showOffers(activity);
	}
}
