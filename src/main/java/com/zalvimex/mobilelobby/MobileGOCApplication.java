/*
 * Holds a single Google Analytics tracker per process, built from the R.xml.app_tracker
 * configuration on first request.
 */
package com.zalvimex.mobilelobby;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MobileGOCApplication extends Application {

	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	
	/**
	 * Synchronized so concurrent first calls create one tracker; later calls return the cached
	 * one.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (sTracker == null) {
			sAnalytics = GoogleAnalytics.getInstance(this);
			sTracker = sAnalytics.newTracker(R.xml.app_tracker);
		}
		return sTracker;
	}
}
