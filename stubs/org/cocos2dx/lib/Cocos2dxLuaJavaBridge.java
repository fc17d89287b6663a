/*
 * Stand-in for the Cocos2d-x Lua bridge: no script engine runs here, so each call is logged under
 * the tag "ScriptBridge", which shows what the game's scripts receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("ScriptBridge", "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i("ScriptBridge", "releaseLuaFunction " + luaFunctionId);
	}
}
