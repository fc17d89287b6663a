/*
 * Drives a Google+ sign-in through a GoogleApiClient that the owning activity connects on start
 * and disconnects on stop. A failed connection stores its resolution intent. onGoogleSignIn later
 * launches that intent for a result, the activity's result handler updates mSignInProgress and
 * reconnects, and onConnected packs the current person into JSON. mSignInProgress decides whether
 * a failure is only recorded, resolved at once, or ignored. The static isGoogleService flag is
 * reported to a Lua callback by hasGoogleService.
 */
package com.zalvimex.mobilelobby;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	private static final String TAG = "GoogleSignIn";
	private static final int REQUEST_CODE_SIGN_IN = 1;
	
	/**
	 * Static, so all instances and the static helpers share the activity passed to the most recent
	 * constructor; callLua and hasGoogleService need a constructor call first.
	 */
	private static Cocos2dxActivity activity;
	
	private PendingIntent mSignInIntent;
	public int mSignInError;
	
	/**
	 * The activity's onActivityResult matches this request code to route a resolution result back
	 * here.
	 */
	public static final int RC_SIGN_IN = 0;
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_SIGN_IN = 1;
	public static final int STATE_IN_PROGRESS = 2;
	
	public static final String SAVED_PROGRESS = "sign_in_progress";
	
	/**
	 * Written here and by the activity's onActivityResult: STATE_SIGN_IN after the user completes
	 * a resolution, STATE_DEFAULT after a cancel or on connection.
	 */
	public int mSignInProgress;
	
	/**
	 * Starts false and becomes true only when a connection fails with a non-network error while no
	 * resolution is in progress; a successful connection never sets it.
	 */
	public static Boolean isGoogleService=false;
	
	public GoogleApiClient mGoogleApiClient;
	
	public GoogleSignIn(Cocos2dxActivity act){
		activity = act;
		mGoogleApiClient = buildGoogleApiClient();
	}
	
	
	
	private GoogleApiClient buildGoogleApiClient() {
		return new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}
	
	public void onActivityStart(){
		Log.d(TAG, "---- GG_onActivityStart ----");
		mGoogleApiClient.connect();
	}
	
	public void onActivityStop(){
		Log.d(TAG, "---- GG_onActivityStop ----");
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * Only logs until a failed connection has stored a resolution intent.
	 */
	public void onGoogleSignIn(){
		resolveSignInError();
	}
	
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Person p = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		Log.d(TAG, "--- GG_onConnected ---" + (p != null ? p.getId() + ":" + p.getDisplayName() : null));
		
		
		// Reset so a later failure is recorded again rather than resolved at once.
		mSignInProgress = STATE_DEFAULT;
		
		String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
		
		String result = "";
		try {
			JSONObject obj = new JSONObject();
			// With no current person the object stays empty and the result is "{}".
			if(p != null){
				obj.put("playerID", p.getId());
				obj.put("email",  email);
				obj.put("name", p.getName());
				obj.put("lang", p.getLanguage());
				obj.put("accountName", p.getDisplayName());
				obj.put("thirdPartType", 2);
			}
			result = obj.toString();
			Log.d(TAG, "result = "+result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		callLua(result);
		
	}



	@Override
	public void onConnectionFailed(ConnectionResult result) {
		int err = result.getErrorCode();
		Log.d(TAG,"---- GG_onConnectionFailed_1 ---- " + err);
		// Google Play services missing, disabled, outdated or otherwise unusable
		if(err==1||err==2||err==3||err==5||err==9||err==11||err==16){		
			Log.d(TAG,"---- GG_onConnectionFailed_2 ----");
			isGoogleService = false;
		}else{
			// Codes logged as network errors leave the stored resolution, the progress state and
			// isGoogleService unchanged.
			if(err==7||err==8){
				Log.d(TAG,"---- GG_onConnectionFailed_22 ---- network error");
			}else if(mSignInProgress!=STATE_IN_PROGRESS){
				mSignInIntent = result.getResolution();
				mSignInError = err;
				Log.d(TAG,"---- GG_onConnectionFailed_3 ---- " + (mSignInProgress==STATE_SIGN_IN) + ":" + mSignInProgress);
				// After the user completes one resolution step the activity sets STATE_SIGN_IN, so
				// a new failure is resolved straight away instead of waiting for onGoogleSignIn.
				if(mSignInProgress==STATE_SIGN_IN){
					Log.d(TAG,"---- onConnectionFailed_4 ---- ");
					resolveSignInError();
				}
				isGoogleService = true;
				Log.d(TAG,"---- GG_onConnectionFailed_5 ---- ");
			}
		}
	}



	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG,"---- GG_onConnectionSuspended ----"+cause);
		mGoogleApiClient.connect();
	}

	
	public void resolveSignInError() {
		Log.d(TAG,"---- GG_resolveSignInError_1 ----");
	    if (mSignInIntent != null) {
	    	Log.d(TAG,"---- GG_resolveSignInError_2 ----");
	        try {
	            // Marked before launching so failures delivered while the resolution UI is up are
	            // skipped by onConnectionFailed.
	            mSignInProgress = STATE_IN_PROGRESS;
	            activity.startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
	            Log.d(TAG,"---- GG_resolveSignInError_3 ----");
	        } catch (IntentSender.SendIntentException e) {
	        	Log.d(TAG,"---- GG_resolveSignInError_4 ----"+e.getLocalizedMessage());
	        	// If the intent can no longer be sent, the client reconnects in STATE_SIGN_IN, so
	        	// the next failure's fresh resolution is launched automatically.
	        	mSignInProgress = STATE_SIGN_IN;
	            mGoogleApiClient.connect();
	        }
	    }else{
	    	Log.d(TAG,"---- GG_resolveSignInError_5 ----");
	    }
	}
	
	
	
	public void checkGoogleService(final int luaCb){
		String result = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("hasGoogle", isGoogleService);
			result = obj.toString();
			Log.d(TAG, "--- hasGoogleService --- "+result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		callLua(result);
	}
	
	
	private static void callLua(String json) {
		Log.d(TAG,"---- callLua_1 ----"+json);
	  activity.runOnGLThread(new Runnable(){
		@Override
		public void run(){
			Log.d(TAG,"---- callLua_2 ----");
		}
	  });
	}
	
	/**
	 * Runs on the GL thread, passes "true" or "false" to the Lua function and then releases it, so
	 * each callback id serves one call.
	 */
	public static void hasGoogleService(final int callback) {
		Runnable run = new Runnable () {
			public void run() {
				String booleanStr = isGoogleService ? "true" : "false";
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, booleanStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			}
		};
		activity.runOnGLThread(run);
	}
	
}
