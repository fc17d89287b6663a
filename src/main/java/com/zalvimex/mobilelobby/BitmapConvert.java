package com.zalvimex.mobilelobby;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Keeps the main activity for bitmap work.
 */
public class BitmapConvert {
	static Cocos2dxActivity activity;

	public static void init(Cocos2dxActivity act) {
		activity = act;
	}
}
