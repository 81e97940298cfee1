/*
 * Counts app uses and elapsed time in the "preference" shared-preferences file and asks the user
 * to rate the app once both thresholds are met. init must run first with an Activity context: it
 * loads the stored counters and stamps the first-run time. checkRater is then called once per use;
 * when a prompt is due it resets the counters and calls showDialog with APPIRATER_DIALOG_ID, and
 * the activity passes that id to setBuilder to build the dialog. After the user picks Yes or No
 * the rated flag is stored, and checkRater returns at once from then on.
 */
package com.bratetra.limited.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.lisods.supperzzle.R;

public class Appirater 
{
	
	public Context myContext;
	public int myDayWait;
	public int myUsesWait;
	public long myTotalUses;
	public long myLastTime;
	public boolean myRatedFlag;
	
	/**
	 * Id handed to showDialog by checkRater and matched in setBuilder, so the activity's dialog
	 * callback must route this id to setBuilder.
	 */
	public static int APPIRATER_DIALOG_ID = 1001;
	
	public static Appirater _instance = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Appirater getInstance() {
		if ( _instance != null ) {
			return _instance;
		} else {
			_instance = new Appirater();
			return _instance;
		}
	}
	
	public Appirater() {
		this.myContext = null;
		this.myDayWait = 0;
		this.myUsesWait = 0;
		this.myLastTime = 0;
		this.myTotalUses = 0;
		this.myRatedFlag = false;
	}
	
	public void checkRater() {
		
		// Returns without counting if init was never called or if the user has already answered
		// Yes or No.
		if ( myContext == null || myRatedFlag ) {
			return;
		}
		
		// The count is stored before the thresholds are checked, so uses keep adding up across
		// launches even when no dialog appears.
		this.myTotalUses++;		
		SharedPreferences preferences = this.myContext.getSharedPreferences("preference", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("APPIRATER_TOTAL_USES", myTotalUses);
		editor.commit();
		
		Log.d("APPIRATE", "wait:" + myUsesWait + " used:" + myTotalUses);
	
		// Example: with usesWait 5, the fifth call raises myTotalUses to 5 and passes this check.
		if ( myUsesWait > myTotalUses ) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		if ( myDayWait > 0 ) {	
			long duration = currentTime - myLastTime;
			// Days are converted to milliseconds in long arithmetic so large day counts cannot
			// overflow int; for example, 3 days is 259,200,000 ms.
			if ( duration < myDayWait * 24L * 60 * 60 * 1000 ) {
				return;
			}
		}
		
		Log.d("APPIRATE", "wait End");
		
		// Resets both counters so the next prompt waits a full cycle again; the showDialog call
		// that follows needs myContext to be an Activity.
		myTotalUses = 0;
		myLastTime = currentTime;
		editor.putLong("APPIRATER_TOTAL_USES", myTotalUses);
		editor.putLong("APPIRATER_LAST_TIME", myLastTime);
		editor.commit();
		((Activity)myContext).showDialog(APPIRATER_DIALOG_ID);
	}
	
	public void init( Context context, int dayWait, int usesWait ) {
		myContext = context;
		myDayWait = dayWait;
		myUsesWait = usesWait;
		
		SharedPreferences preferences = myContext.getSharedPreferences("preference", 0);
		myLastTime = preferences.getLong("APPIRATER_LAST_TIME", 0);
		myTotalUses = preferences.getLong("APPIRATER_TOTAL_USES", 0);
		myRatedFlag = preferences.getBoolean("APPIRATER_RATED", false);
		// On first run, stamps the current time so the day wait counts from the first launch.
		if ( myLastTime == 0 ) {
			myLastTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("APPIRATER_LAST_TIME", myLastTime);
			editor.commit();
		}
	}
	
	/**
	 * Builds the rating dialog only for APPIRATER_DIALOG_ID and returns null for any other id.
	 */
	public AlertDialog setBuilder( int id ) {
		AlertDialog dialog = null;
		if ( id == APPIRATER_DIALOG_ID ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			CharSequence appname = myContext.getResources().getText(R.string.app_name);
			// The message and Yes label are format strings that take the app name as their
			// argument; setCancelable(false) forces one of the three buttons.
			builder.setMessage(String.format(myContext.getResources().getText(R.string.appirater_message).toString(),appname))
				.setCancelable(false)
				.setPositiveButton(String.format(myContext.getResources().getText( R.string.appirater_yes).toString(),appname), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stores the rated flag before opening the store page for this package, so
						// the prompt never returns.
						myRatedFlag = true;
						SharedPreferences preferences = myContext.getSharedPreferences("preference", 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("APPIRATER_RATED", myRatedFlag);
						editor.commit();
						dialog.cancel();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ myContext.getPackageName()));
						myContext.startActivity(intent);
					}
				})
				.setNeutralButton( myContext.getResources().getText(R.string.appirater_later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Later only closes the dialog; checkRater already reset the counters, so
						// the prompt comes back after another full cycle.
						dialog.cancel();
					}
				})
				.setNegativeButton( myContext.getResources().getText(R.string.appirater_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {						
						// No is stored the same way as Yes, so the user is never asked again.
						myRatedFlag = true;
						SharedPreferences preferences = myContext.getSharedPreferences("preference", 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("APPIRATER_RATED", myRatedFlag);
						editor.commit();
						dialog.cancel();
					}
				});
			
			dialog = builder.create();
		}
		return dialog;
	}
}
