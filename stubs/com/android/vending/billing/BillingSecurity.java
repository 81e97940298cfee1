// Stand-in for the in-app billing security helper (com.android.vending.billing.BillingSecurity): makes request nonces.
package com.android.vending.billing;

import java.security.SecureRandom;

public class BillingSecurity {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static long generateNonce() {
		return RANDOM.nextLong();
	}
}
