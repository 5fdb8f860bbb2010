/*
 * Stand-in for the Google Analytics SDK's tracker, which no package registry serves. It sends
 * nothing anywhere: it keeps the session's settings and the page views it is given and logs each
 * call. Only the members that google.EasyTracker calls are here.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private int dispatchPeriod;
	private boolean debug;
	private boolean sessionOpen;
	private final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		this.dispatchPeriod = dispatchPeriod;
		sessionOpen = true;
		Log.i(TAG, "startNewSession " + accountId + " dispatch " + dispatchPeriod + "s debug " + debug);
	}

	public void trackPageView(String page) {
		pageViews.add(page);
		Log.i(TAG, "trackPageView " + page + (sessionOpen ? "" : " (no session)"));
	}

	public void stopSession() {
		sessionOpen = false;
		Log.i(TAG, "stopSession " + accountId);
	}
}
