package com.zalvimex.mobilelobby;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Keeps the main activity and the device id for the game's helpers.
 */
public class AndroidHelper {
	static Cocos2dxActivity activity;
	static String deviceUid;

	public static void init(Cocos2dxActivity act) {
		activity = act;
	}

	public static void setDeviceUid(String uid) {
		deviceUid = uid;
	}
}
