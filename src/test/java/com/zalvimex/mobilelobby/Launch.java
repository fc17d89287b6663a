package com.zalvimex.mobilelobby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device does, under Robolectric: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Gives the package the signing certificate a device has, and starts the launcher activity to resumed. */
	public static Mobilelobby start() throws Exception {
		ShadowLog.stream = System.out;
		MobileGOCApplication app = (MobileGOCApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082010a0282010100c0ffee") };
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (Mobilelobby) Robolectric.buildActivity(activity, launcher).setup().get();
	}

	@Test
	public void launch() throws Exception {
		start();
	}
}
