package com.zalvimex.mobilelobby;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JavaJs {
	private static final String TAG = "JavaJs";
	public static Cocos2dxActivity activity = null;
	public static String JPushRegId = "";
	 static DataBackConstant hideMenuBack;
	 static DataBackConstant showMenuBack;

	public static void init(Cocos2dxActivity act) {
		activity = act;
	}
	
	/**
	 * The value is escaped for a single-quoted JS string, then the whole call text is URL-decoded
	 * before evaluation. For example, value "a%20b" reaches JS as 'a b', and a literal '+' becomes
	 * a space. Text that is not valid URL encoding, such as "100%", is evaluated undecoded.
	 */
	public static void callJs(String name, String value) {
		final String jsMethod = name + "('" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r") + "')";
		Log.d(TAG,"---- callJs_1 ----"+name + ":" + value);
		// Calls made before init are dropped without any error.
		if (activity != null) {
			// The JS engine is driven from the GL thread, so evaluation is posted there.
			activity.runOnGLThread(new Runnable() {
				public void run() {
					Log.d(TAG,"---- callJs_2 ----"+value);
					String jsUtf = "";
					try {
					jsUtf = URLDecoder.decode(jsMethod, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					} catch (IllegalArgumentException e) {
					jsUtf = jsMethod;
					}
					Cocos2dxJavascriptJavaBridge.evalString(jsUtf);
				}
			});
		}
	}
	
	public static String jpushRegId() {
		return JPushRegId;
	}
	
	public static void jslog(String in) {
		Log.d(TAG, "---jslog--" + in + "--");
	}

	/**
	 * Toasts and dialogs must be built on the UI thread. Requires init to have set activity first.
	 */
	public static void showToast(String msg) {
		Runnable run = new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
		activity.runOnUiThread(run);
	}
	
	public static void showAlert(String title, String message) {
		Runnable run = new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.show();
			}
		};
		activity.runOnUiThread(run);
	}
	
	/**
	 * Returns "go" or "come" for exactly those inputs, and "" for anything else, including null.
	 */
	public static String JJTest(String str) {
		String tr = "";
		if ("go".equals(str)) {
			tr = "go";
		} else if ("come".equals(str)) {
			tr = "come";
		}
		return tr;
	}
	
	/**
	 * content is ignored. Requires initHideMenuBack first; Mobilelobby's callback hides the system
	 * bars.
	 */
	public static void hideMenuForAndroid(String content) {
		hideMenuBack.resultDataBack();
	}
	
	public static void initHideMenuBack(DataBackConstant hideMenuResult){
		hideMenuBack = hideMenuResult;
	}
	
	/**
	 * content is ignored. Requires initShowMenuBack first; Mobilelobby's callback shows the system
	 * bars.
	 */
	public static void showMenuForAndroid(String content){
		showMenuBack.resultDataBack();
	}
	
	public static void initShowMenuBack(DataBackConstant showMenuResult){
		showMenuBack = showMenuResult;
	}
	
}
