/*
 * Robolectric tests that launch the Mobilelobby activity through Launch.start() and then check
 * what the launch and later calls leave behind. Much of that lives in static fields shared by
 * JavaJs, AndroidHelper, BitmapConvert, FaceBookHelper and Mobilelobby, so the assertions read
 * those fields directly. Script calls are checked through the entries ScriptLog.received()
 * returns. Work that is posted to the main thread is only seen after the main looper is idled,
 * which is why several tests idle it before asserting.
 */
package com.zalvimex.mobilelobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.testin.agent.core.CrashHandler;
import com.zalvimex.mobilelobby.facebookTask.FacebookGetFriendsAsyncTask;
import com.zalvimex.mobilelobby.facebookTask.FacebookGetSelfInfoAsyncTask;
import com.zalvimex.mobilelobby.facebookTask.FacebookInvitingFriendAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MobilelobbyTest {
	/**
	 * Both bar flags in one mask, so the tests compare just these two bits and ignore any other UI
	 * visibility flags.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Test
	public void startSetsUpEveryPart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stored before launch because the test expects AndroidHelper.deviceUid to equal this
		// value afterwards.
		Settings.System.putString(app.getContentResolver(), "android_id", "device-1");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output with autoflush; the finally block restores it even if the
		// launch throws.
		System.setOut(new PrintStream(printed, true));
		Mobilelobby activity;
		try {
			activity = Launch.start();
		} finally {
			System.setOut(stdout);
		}
		byte[] certificate = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).signatures[0].toByteArray();
		// Recomputes the expected key: SHA-1 of the first signing certificate, Base64-encoded,
		// which the launch must print after "hashKey:".
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
		assertTrue(printed.toString().contains("hashKey:" + hash));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertSame(activity, JavaJs.activity);
		assertSame(activity, AndroidHelper.activity);
		assertSame(activity, BitmapConvert.activity);
		assertEquals("device-1", AndroidHelper.deviceUid);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(Mobilelobby.mTracker);
		assertSame(activity, FaceBookHelper.activity);
		assertNotNull(FaceBookHelper.getCallBackManager());
		// Exactly one matching log line, so the sign-in start hook must run once per launch.
		assertEquals(1, ShadowLog.getLogsForTag("GoogleSignIn").stream().filter(l -> l.msg.contains("GG_onActivityStart")).count());
		assertNotNull(Mobilelobby.mHelper);
		assertNotNull(JavaJs.hideMenuBack);
		assertNotNull(JavaJs.showMenuBack);
	}

	@Test
	public void barsStayHidden() throws Exception {
		Mobilelobby activity = Launch.start();
		View decor = activity.getWindow().getDecorView();
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		JavaJs.showMenuForAndroid("");
		awaitBars(decor, 0);
		// Enter must be consumed and must hide the bars at once, so the check right after it does
		// not wait.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		JavaJs.showMenuForAndroid("");
		awaitBars(decor, 0);
		// Hiding also goes through the posted message, so it needs awaitBars like showing does.
		JavaJs.hideMenuForAndroid("");
		awaitBars(decor, HIDDEN);

		JavaJs.showMenuForAndroid("");
		awaitBars(decor, 0);
		// Pressing Back hides the bars at once; the activity only finishes when the key is
		// released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// The device reports a new generation of a known input device.
		JavaJs.showMenuForAndroid("");
		awaitBars(decor, 0);
		InputDevice device = ShadowInputDevice.makeInputDeviceNamed("pad");
		shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(device);
		Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
		// The framework class is reached by reflection; the array pairs the device id with a
		// generation one higher than the current one, which makes it a changed device.
		ReflectionHelpers.callInstanceMethod(global, "onInputDevicesChanged", ClassParameter.from(int[].class, new int[] { device.getId(), device.getGeneration() + 1 }));
		awaitBars(decor, HIDDEN);
	}

	/** The bars change on the main thread once Mobilelobby's WorkThread has posted its message. */
	private static void awaitBars(View decor, int flags) throws InterruptedException {
		// Polls up to 200 times with a 5 ms sleep, about one second, idling the main looper on
		// each pass so posted messages run; the final assertion reports a timeout.
		for (int i = 0; i < 200 && (decor.getSystemUiVisibility() & HIDDEN) != flags; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(flags, decor.getSystemUiVisibility() & HIDDEN);
	}

	@Test
	public void localIpAddressIsTheWifiAddressReadAtStart() throws Exception {
		WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		WifiInfo wifi = wifiManager.getConnectionInfo();
		// Set before launch because the test expects the address read at start to come back as a
		// dotted string.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wifiManager).setConnectionInfo(wifi);
		Launch.start();
		assertEquals("192.168.1.20", Mobilelobby.getLocalIpAddress());
	}

	@Test
	public void javaJsBridge() throws Exception {
		JavaJs.activity = null;
		// With no activity, this call must not throw and must leave no entry, since the list
		// checked below holds only the later call.
		JavaJs.callJs("early", "x");
		Launch.start();
		// Both %20 and + are expected to become spaces, so "a%20b+c" arrives as 'a b c'.
		JavaJs.callJs("javaCallJs", "a%20b+c");
		assertEquals(List.of("evalString javaCallJs('a b c')"), ScriptLog.received());
		// The apostrophe and the newline come out backslash-escaped, and the trailing % stays
		// unchanged.
		JavaJs.callJs("javaCallJs", "it's\n100%");
		assertEquals("evalString javaCallJs('it\\'s\\n100%')", ScriptLog.received().get(1));

		JavaJs.jslog("hello");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JavaJs");
		assertEquals("---jslog--hello--", logs.get(logs.size() - 1).msg);
		JavaJs.showToast("saved");
		JavaJs.showAlert("Title", "Message");
		// The toast and the alert are posted to the main thread, so the looper must be idled
		// before either is visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", dialog.getTitle());
		assertEquals("Message", dialog.getMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		assertEquals("go", JavaJs.JJTest("go"));
		assertEquals("come", JavaJs.JJTest("come"));
		// JJTest echoes its argument, and null comes back as an empty string.
		assertEquals("", JavaJs.JJTest(null));
		assertEquals("", JavaJs.jpushRegId());
	}

	@Test
	public void facebook() throws Exception {
		Mobilelobby activity = Launch.start();
		List<Intent> handed = new ArrayList<Intent>();
		// Replaces the manager with a recorder so the test can check that request code 64206 hands
		// the same Intent on.
		FaceBookHelper.callbackManager = (requestCode, resultCode, data) -> handed.add(data);
		Intent result = new Intent();
		activity.onActivityResult(64206, Mobilelobby.RESULT_OK, result);
		assertEquals(List.of(result), handed);

		// get() blocks until each task has finished; each one is expected to produce a single
		// javaCallJs() with no argument.
		new FacebookGetFriendsAsyncTask(activity).execute().get();
		new FacebookGetSelfInfoAsyncTask(activity).execute().get();
		new FacebookInvitingFriendAsyncTask(activity).execute().get();
		assertEquals(List.of("evalString javaCallJs()", "evalString javaCallJs()", "evalString javaCallJs()"), ScriptLog.received());
	}

	@Test
	public void analytics() throws Exception {
		Launch.start();
		MobileGOCApplication app = (MobileGOCApplication) RuntimeEnvironment.getApplication();
		// The activity's tracker must be the same object as the application's default tracker.
		assertSame(Mobilelobby.mTracker, app.getDefaultTracker());

		// The broadcast's referrer extra is expected under the key "referrer" in the "campaign"
		// preferences once the looper has run the receiver.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=lobby"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=lobby", app.getSharedPreferences("campaign", Context.MODE_PRIVATE).getString("referrer", null));
	}
}
