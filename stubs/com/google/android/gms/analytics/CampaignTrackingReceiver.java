/*
 * Stand-in for Google Analytics' install-campaign receiver: it keeps the broadcast's "referrer"
 * extra in the app's SharedPreferences "campaign" under "referrer", and logs it.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		context.getSharedPreferences("campaign", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
		Log.i("GAv4", "campaign referrer " + referrer);
	}
}
