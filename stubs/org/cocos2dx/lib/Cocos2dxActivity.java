/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not built here): it shows the view of
 * onCreateView() and runs the GL thread's work on one Handler of the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** Runs each runnable later, in the order given, on the thread that stands for the GL thread. */
	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}
}
