/*
 * Stand-in for the Cocos2d-x JavaScript bridge: no script engine runs here, so each script is
 * logged under the tag "ScriptBridge", which shows what the game's scripts receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String script) {
		Log.i("ScriptBridge", "evalString " + script);
	}
}
