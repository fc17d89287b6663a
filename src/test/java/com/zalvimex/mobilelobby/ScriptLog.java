package com.zalvimex.mobilelobby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * What the game's scripts received through the bridge stand-ins, once the GL thread's work has run.
 */
public class ScriptLog {
	public static List<String> received() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScriptBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
