/*
 * Hosts the Cocos2d-x game as a landscape, keep-screen-on activity that hides the system bars and
 * hides them again on resume, certain keys and input-device changes. onCreate hands this activity
 * to the shared helpers, reads the device id and Wi-Fi address, and creates the billing helper and
 * the GoogleSignIn instance. That instance connects in onStart and disconnects in onStop.
 * onActivityResult passes each result to Facebook, the billing helper and, for the sign-in request
 * code, GoogleSignIn. Menu callbacks registered with JavaJs show or hide the bars by passing a
 * state through a worker thread to a main-thread Handler.
 */
package com.zalvimex.mobilelobby;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.input.InputManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvimex.mobilelobby.buy.Buy;
import com.google.android.gms.analytics.Tracker;
import com.testin.agent.TestinAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.iharder.Base64;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.onepf.oms.OpenIabHelper;

@SuppressLint("NewApi") @TargetApi(16) public class Mobilelobby extends Cocos2dxActivity implements InputManager.InputDeviceListener
{

	public static Cocos2dxActivity currentContext;
	static final String TAG = "GoogleBuy";
	/**
	 * Holds this placeholder until onCreate stores the Wi-Fi address; getLocalIpAddress returns
	 * the stored value and never reads it again.
	 */
	static String hostIpAddress = "0.0.0.0";
	static OpenIabHelper mHelper;
	static String deviceId;
	public static Tracker mTracker;
	static final String ACTION_RUN = "android.intent.action.RUN";
	public static String referrer;
	/**
	 * Static, so it outlives an activity instance until onDestroy clears it; onStart and onStop
	 * assume onCreate has set it.
	 */
	private static GoogleSignIn googleSignIn;
	public static int Google_Play_State;
	private static native boolean nativeIsLandScape();
	private static native boolean nativeIsDebug();
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.init(this,"YOUR_TESTIN_APP_KEY", "google");
		TestinAgent.setLocalDebug(true);
		hostIpAddress =  getHostIpAddress();
		// Must be set before onResume calls hideSystemUI, which uses it.
		mDecorView = getWindow().getDecorView();
		((InputManager) getSystemService(INPUT_SERVICE)).registerInputDeviceListener(this, null);
		initBugsnag();

		currentContext = this;
		
		BitmapConvert.init(this);
		AndroidHelper.init(this);
		JavaJs.init(this);
		
		// print the SHA hash of each signing certificate
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.zalvimex.mobilelobby", 
		            PackageManager.GET_SIGNATURES);
		    // Each certificate's SHA digest is Base64-encoded and written to standard output;
		    // lookup or digest failures are only printed.
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        String hashKey=Base64.encodeBytes(md.digest());
		        System.out.print("hashKey:"+hashKey);
		    }
		} catch (PackageManager.NameNotFoundException e) {
			System.out.print("hashKey:"+e.toString());
		} catch (NoSuchAlgorithmException e) {
			System.out.print("hashKey:"+e.toString());
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		deviceId = Settings.System.getString(getContentResolver(), "android_id");
		AndroidHelper.setDeviceUid(deviceId);

		MobileGOCApplication application = (MobileGOCApplication)getApplication();
		mTracker = application.getDefaultTracker();
		
		FaceBookHelper.initFBSDK(this, savedInstanceState);

		// Created once per activity: onDestroy releases it, so a recreated activity signs in
		// through itself.
		if(googleSignIn == null)
			googleSignIn = new GoogleSignIn(this);
		
		// onActivityResult uses this helper only when it is non-null.
		mHelper = Buy.setupMainActivity(this, savedInstanceState);
		
		// Invoked by JavaJs.hideMenuForAndroid; state 1 makes the handler call hideSystemUI.
		JavaJs.initHideMenuBack(new DataBackConstant() {
			@Override
			public void resultDataBack() {
				Log.d("Mobilelobby", "DataBackConstant");
				messageState = 1;
				new WorkThread().start();
			}
		});
		
		// State 0 makes the handler call showSystemUI, which keeps the layout flags but lets the
		// bars appear.
		JavaJs.initShowMenuBack(new DataBackConstant() {
			@Override
			public void resultDataBack() {
				messageState = 0;
				new WorkThread().start();
			}
		});
	}
	
	protected void onStop() {
		super.onStop();
		Log.d("Mobilelobby","onStop");
		googleSignIn.onActivityStop();
	}
	
	protected void onStart() {
		Log.d("Mobilelobby","onStart");
		super.onStart();
		// Connects the sign-in client each time the activity becomes visible; onStop disconnects
		// it again.
		googleSignIn.onActivityStart();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		googleSignIn = null;
	}
	
	protected void onResume() {
        Log.d("Mobilelobby","onResume");
		super.onResume();
		hideSystemUI();
	}
	protected void onRestart(){
		super.onRestart();
		Log.d("Mobilelobby","onRestart");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("Mobilelobby","dispatchKeyEvent " );
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			hideSystemUI();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
		        Log.d("Mobilelobby","KEYCODE_BACK");
		        hideSystemUI();
		 }else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			 Log.d("Mobilelobby","KEYCODE_ENTER");
			 hideSystemUI();
		 }
		 // Back still falls through to the default handling after the bars are hidden again.
		 return super.onKeyDown(keyCode,event);
    }
	
	@SuppressLint("NewApi") 
	public void hideSystemUI() {
		Log.d("Mobilelobby","hide " + getSDKVersion());
		// Below 19 no immersive flag is set, and the platform clears HIDE_NAVIGATION on the first
		// touch. That is why this is called again on resume, keys and input-device changes.
		if(getSDKVersion()<19)
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
		else
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	
	}
	private int getSDKVersion() { 
			return Build.VERSION.SDK_INT;	
	}
	
	 @SuppressLint("NewApi") 
	 private void showSystemUI() { 
		 // Keeps the stable fullscreen layout flags but drops HIDE_NAVIGATION and FULLSCREEN, so
		 // the bars show over the content without resizing it.
		 mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    } 
	 
	 private View mDecorView;
	 public static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
	 /**
	  * Defined locally and used only in the API 19+ branch of hideSystemUI, where the sticky flag
	  * lets swiped-in bars hide again by themselves.
	  */
	 public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

	@SuppressLint("NewApi") 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result reaches Facebook's callback manager first, whatever its request code.
		FaceBookHelper.getCallBackManager().onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if(mHelper != null){
		// Results the billing helper does not claim fall to the 1001 branch, which prints the
		// purchase data only on RESULT_OK.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			if (requestCode == 1001) {
            data.getIntExtra ("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        	data.getStringExtra("INAPP_DATA_SIGNATURE");
            		if (resultCode == RESULT_OK) {
            			System.out.println( purchaseData);
		            }
            }
	                super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");

			}
			// Sign-in results are handled only when mHelper is non-null, because this check sits
			// inside that block; RC_SIGN_IN is 0.
			if(requestCode == GoogleSignIn.RC_SIGN_IN  && googleSignIn!=null){
				Log.d(TAG, "---- onActivityResult_3 ----");
		        if (resultCode == RESULT_OK) {
		            // STATE_SIGN_IN makes the next connection failure launch its resolution at
		            // once, continuing a multi-step sign-in; a cancel returns to STATE_DEFAULT,
		            // where failures are only stored.
		            googleSignIn.mSignInProgress = GoogleSignIn.STATE_SIGN_IN;
		        } else {
		        	googleSignIn.mSignInProgress = GoogleSignIn.STATE_DEFAULT;
		        }
		        // Connecting only when idle avoids a second connect on a client that is already
		        // connecting.
		        if (!googleSignIn.mGoogleApiClient.isConnecting()) {
		        	Log.d(TAG, "---- onActivityResult_4 ----");
		        	googleSignIn.mGoogleApiClient.connect();
		        }
		    }
		}		
	}
	
	private void initBugsnag() {
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface without alpha, with a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
		// the Wi-Fi address is packed little-endian, lowest byte first
		public String getHostIpAddress() {
			int address, p;
			int[] b;
			b = new int[4];
		    WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();	     
			address = wifiInfo.getIpAddress();     
			for (p = 0; p < 4; p++) {
				b[p] = address & 0xFF;
		        address >>>= 8;
			}
			return b[0] + "." + b[1] + "." + b[2] + "." + b[3];			
		}
		public static String getLocalIpAddress(){
			return hostIpAddress;
		}
		
		@Override
		public void onInputDeviceAdded(int deviceId) {
			Log.d("Mobilelobby","onInputDeviceAdded");
		}
		@Override
		public void onInputDeviceRemoved(int deviceId) {
			Log.d("Mobilelobby","onInputDeviceRemoved");
		}
		@Override
		public void onInputDeviceChanged(int deviceId) {
			Log.d("Mobilelobby","onInputDeviceChanged");
			// Only a changed device hides the bars again; added and removed devices are just
			// logged.
			hideSystemUI();
		}
		
		private int messageState = 0;

		/**
		 * Created during activity construction, so it is bound to the main thread's looper and its
		 * view changes run on the UI thread.
		 */
		private Handler handler = new Handler() {
			                public void handleMessage(Message msg) {
			                        if (msg.what == 0) {
			                                showSystemUI();
			                        } else if (msg.what == 1) {
			                                hideSystemUI();
			                        }
			                }
			        };

			        private class WorkThread extends Thread {
			                public void run() {
			                        Message msg = new Message();
			                        // Reads messageState when the thread runs and hands it to the
			                        // handler: 0 shows the bars, 1 hides them, and any other value
			                        // does nothing.
			                        msg.what = messageState;
			                        handler.sendMessage(msg);
			                }
			        }
		
}
