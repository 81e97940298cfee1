// Stand-in for the goodex ad SDK's AppConnect: no ad network. Ad views are blank views of the size asked for, and the offer wall is only logged.
package com.goodex.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AppConnect
{
	private static AppConnect _instance = null;

	public static synchronized AppConnect getInstance(Context context)
	{
		if (_instance == null)
			_instance = new AppConnect();
		return _instance;
	}

	public View getPopAdView(Context context, int width, int height)
	{
		View view = new View(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		return view;
	}

	public void showOffers(Context context)
	{
		Log.i("AppConnect", "offer wall asked for");
	}
}
