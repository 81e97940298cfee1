// Stand-in for the in-app billing helper (com.android.vending.billing.BillingHelper): a store that always answers unpaid.
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BillingHelper {
	/** The result of a purchase request. Only code that constructs one with purchased = true (a test) makes a paid result. */
	public static class PurchaseResult {
		public final String itemId;
		public final boolean purchased;

		public PurchaseResult(String itemId, boolean purchased) {
			this.itemId = itemId;
			this.purchased = purchased;
		}

		public boolean isPurchased() {
			return purchased;
		}
	}

	/** The last purchase result; not purchased until a request ends. */
	public static PurchaseResult latestPurchase = new PurchaseResult(null, false);
	private static Handler completedHandler;

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	/** True while BillingService runs (between its onCreate and onDestroy). */
	public static boolean isBillingSupported() {
		return BillingService.running;
	}

	/** The store answers unpaid: the request ends not purchased and the completed handler gets a Message whose obj is the result. */
	public static void requestPurchase(Context context, String itemId) {
		latestPurchase = new PurchaseResult(itemId, false);
		if (completedHandler != null)
			completedHandler.sendMessage(Message.obtain(completedHandler, 0, latestPurchase));
	}

	/** Finds no past purchases: nothing changes and no message is sent. */
	public static void restoreTransactionInformation(long nonce) {
	}
}
