// Stand-in for the in-app billing service (com.android.vending.billing.BillingService): while it runs, billing counts as supported.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
	static boolean running = false;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
