/*
 * Stand-in for Google Play services' API client. connect() answers on the main looper from what the
 * device holds: without the package com.google.android.gms it fails with code 1 (service missing),
 * without an account of type com.google it fails with code 4 (sign-in required) and a resolution
 * that picks an account, and else it connects with the first such account.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public Builder addApi(Object api, Object options) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private Account account;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				connecting = false;
				answerConnect();
			}
		});
	}

	private void answerConnect() {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			failedListener.onConnectionFailed(new ConnectionResult(1, null));
			return;
		}
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			Intent pick = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE },
					null, null, null, null);
			failedListener.onConnectionFailed(new ConnectionResult(4,
					PendingIntent.getActivity(context, 0, pick, PendingIntent.FLAG_IMMUTABLE)));
			return;
		}
		account = accounts[0];
		callbacks.onConnected(null);
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return account != null;
	}

	public void disconnect() {
		account = null;
	}

	/** The signed-in account, or null when not connected. */
	public Account getAccount() {
		return account;
	}
}
