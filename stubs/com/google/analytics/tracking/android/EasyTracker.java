/*
 * Hits are only written to the log under EasyTracker, unlike Google Analytics, which sends them.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics v2 and its tracker: hits are logged, not sent. */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private Context mContext;

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "start " + mContext.getPackageName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "stop " + mContext.getPackageName());
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("EasyTracker", "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
