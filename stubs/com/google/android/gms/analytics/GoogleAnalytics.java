/*
 * Stand-in for Google Analytics of Google Play services: one instance per process, whose trackers
 * take their tracking id from the "ga_trackingId" string of an XML resource. Nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		String trackingId = null;
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
		} catch (Exception e) {
			Log.e("GAv4", "cannot read tracker configuration", e);
		} finally {
			parser.close();
		}
		Log.i("GAv4", "tracker " + trackingId);
		return new Tracker(trackingId);
	}
}
