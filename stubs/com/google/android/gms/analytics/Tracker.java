/*
 * Stand-in for a Google Analytics tracker: it holds its tracking id and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
	final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}
}
