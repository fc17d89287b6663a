package com.zalvimex.mobilelobby;

import android.os.Bundle;

import com.facebook.CallbackManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Keeps the activity and the Facebook callback manager that every activity result is handed to.
 */
public class FaceBookHelper {
	static Cocos2dxActivity activity;
	static CallbackManager callbackManager;

	public static void initFBSDK(Cocos2dxActivity act, Bundle savedInstanceState) {
		activity = act;
		callbackManager = CallbackManager.Factory.create();
	}

	public static CallbackManager getCallBackManager() {
		return callbackManager;
	}
}
