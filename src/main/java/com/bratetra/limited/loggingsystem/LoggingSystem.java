/*
 * Reports each launch to the logging server and keeps what it answers, for the activity to show
 * later. login posts a form-encoded record through WebClient.sendPost, passing itself as the
 * ResponseListener. onResponseReceived stores a dialog ad, which showDialog later shows once
 * through the activity's managed dialog built by setbuilder, and a house ad address. A house ad
 * needs both an address and an earlier setcanshowHouseAds call; processShowHouseAds then lays a
 * web view over the game, and processDetectHouseAds removes it after a tap has hidden it. init
 * must run first, since showDialog and the house ad methods use the layout and activity it stores.
 */
package com.bratetra.limited.loggingsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bratetra.limited.PuyoponyoQuest;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the login record to the logging server and takes its answer: a dialog ad (text and link)
 * and a house ad (a page's address), each optional, as key=value lines (dialogtext, dialoglink,
 * housead) in java.util.Properties format. Owns the banner and icon ads (m_advertisementManager).
 */
public class LoggingSystem implements ResponseListener
{
	private static final String TAG = "LoggingSystem";
	public AdvertisementManager m_advertisementManager = null;
	/**
	 * False from the moment a house ad is laid over the game until processDetectHouseAds removes
	 * it.
	 */
	public boolean m_canTouchAds = true;
	public String m_dialogadtext = null;
	public String m_dialogadlink = null;
	/**
	 * Set only when an answer carries both dialogtext and dialoglink; showDialog clears it, so
	 * each such answer shows the dialog at most once.
	 */
	private boolean m_dialogPending = false;
	private String m_houseAdsUrl = null;
	/**
	 * Stays set until processShowHouseAds actually shows an ad, so arming before the answer
	 * arrives still works.
	 */
	private boolean m_canShowHouseAds = false;
	/**
	 * Non-null exactly while a house ad is in the layout, which also keeps a second one from being
	 * added.
	 */
	private WebView m_houseAdsView = null;
	private FrameLayout m_layout;
	private Activity m_activity;

	public void init(FrameLayout layout, Activity activity)
	{
		m_layout = layout;
		m_activity = activity;
		// The banner and icon ad views are created and added to the layout here, both hidden.
		m_advertisementManager = new AdvertisementManager(layout, activity);
	}

	public void login(Activity activity, DisplayMetrics metrics)
	{
		List<NameValuePair> record = new ArrayList<NameValuePair>();
		record.add(new BasicNameValuePair("app", getAppName(activity)));
		record.add(new BasicNameValuePair("lang", getLang()));
		record.add(new BasicNameValuePair("os", "Android " + Build.VERSION.RELEASE));
		// Sizes are raw pixels from the given metrics, e.g. "720" wide on a 360dp-wide xhdpi
		// screen.
		record.add(new BasicNameValuePair("width", "" + metrics.widthPixels));
		record.add(new BasicNameValuePair("height", "" + metrics.heightPixels));
		try
		{
			WebClient.sendPost("login", new UrlEncodedFormEntity(record, "UTF-8"), this);
		}
		catch (IOException e)
		{
			// The form entity is built before sending, so an encoding failure is reported here
			// like a network error.
			onError(e.toString());
		}
	}

	public void onResponseReceived(HttpResponse response)
	{
		Properties answer = new Properties();
		try
		{
			// Read whole first, so the connection goes back to the pool whatever the status.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200)
			{
				// Any status but 200 only logs the status line; earlier dialog and house ad values
				// stay as they were.
				onError(response.getStatusLine().toString());
				return;
			}
			answer.load(new StringReader(body));
		}
		catch (IOException e)
		{
			onError(e.toString());
			return;
		}
		// A dialog text without a link, or a link without text, is ignored and any earlier dialog
		// ad is kept.
		if (answer.getProperty("dialogtext") != null && answer.getProperty("dialoglink") != null)
		{
			m_dialogadtext = answer.getProperty("dialogtext");
			m_dialogadlink = answer.getProperty("dialoglink");
			m_dialogPending = true;
		}
		// Replaced on every answer; with no housead key it becomes null and processShowHouseAds
		// does nothing.
		m_houseAdsUrl = answer.getProperty("housead");
		Log.i(TAG, "login answer: dialog ad " + m_dialogPending + ", house ad " + m_houseAdsUrl);
	}

	public void onError(String error)
	{
		Log.e(TAG, "login failed: " + error);
	}

	// Shows the dialog once for each dialog ad received; removeDialog makes setbuilder run again.
	public void showDialog()
	{
		if (m_dialogPending == false)
			return;
		m_dialogPending = false;
		m_activity.removeDialog(PuyoponyoQuest.LoggingSystem_DIALOG_ID);
		m_activity.showDialog(PuyoponyoQuest.LoggingSystem_DIALOG_ID);
	}

	/**
	 * Returns the builder rather than a dialog, so the caller creates and manages it; the Open
	 * button starts a view intent on the link.
	 */
	public AlertDialog.Builder setbuilder(String text, final String link, final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text)
		       .setCancelable(true)
		       .setPositiveButton("Open", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		           }
		       })
		       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		return builder;
	}

	public void setcanshowHouseAds()
	{
		m_canShowHouseAds = true;
	}

	// An armed, received house ad: the page in a full-screen web view over the game.
	public void processShowHouseAds()
	{
		// When no address has arrived yet the arming is left in place, so a later call can still
		// show the ad.
		if (m_canShowHouseAds == false || m_houseAdsUrl == null || m_houseAdsView != null)
			return;
		// Disarmed only here, so one setcanshowHouseAds call shows at most one house ad.
		m_canShowHouseAds = false;
		m_houseAdsView = new WebView(m_activity);
		// A tap closes it: hidden now, removed by processDetectHouseAds.
		m_houseAdsView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					v.performClick();
				// Every touch is consumed, so nothing reaches the game beneath while the page is
				// up.
				return true;
			}
		});
		m_houseAdsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		m_houseAdsView.loadUrl(m_houseAdsUrl);
		m_layout.addView(m_houseAdsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		m_canTouchAds = false;
	}

	public void processDetectHouseAds()
	{
		// Waits until the tap listener has hidden the view; a visible ad is left alone.
		if (m_houseAdsView == null || m_houseAdsView.getVisibility() == View.VISIBLE)
			return;
		m_layout.removeView(m_houseAdsView);
		m_houseAdsView = null;
		m_canTouchAds = true;
	}

	public boolean isShowingHouseAds()
	{
		return m_houseAdsView != null;
	}

	public static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getLang()
	{
		// The two-letter language code, e.g. "ja" on a Japanese-locale device.
		return Locale.getDefault().getLanguage();
	}
}
