/*
 * Forwards each broadcast it receives to a newly created Google Analytics
 * CampaignTrackingReceiver. Before the handoff it logs the intent's data, and after it logs the
 * whole intent and its "referrer" extra.
 */
package com.zalvimex.mobilelobby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class MobileGocBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("GAV4_MobileGocBroadcastReceiver", "---- onReceive11 ----" + intent.getData());
		
		CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
		receiver.onReceive(context, intent);
		
		Log.v("GAV4_MobileGocBroadcastReceiver", "---- onReceive ----" + intent);
		Log.v("GAV4_MobileGocBroadcastReceiver", "---- onReceive22 ----" + intent.getStringExtra("referrer"));
	}
}
