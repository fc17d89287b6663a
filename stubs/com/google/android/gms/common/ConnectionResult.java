/*
 * Stand-in for Google Play services' connection result: an error code and, where the user can
 * mend it, a resolution to launch.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
