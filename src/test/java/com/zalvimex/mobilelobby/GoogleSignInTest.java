/*
 * Exercises the game's Google sign-in under Robolectric. It covers the account-picker flow through
 * a recreated activity, what the scripts hear about Play Services, and how connection failures set
 * the service flag and whether they relaunch their resolution. Each test registers a
 * com.google.android.gms package, clears Mobilelobby's static googleSignIn and launches the app.
 * It then drives the static instance's fields and callbacks directly.
 */
package com.zalvimex.mobilelobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
	private Mobilelobby activity;
	private GoogleSignIn signIn;

	@Before
	public void startWithPlayServices() throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Registering this package name makes Play Services appear installed. The
		// without-Play-Services test deletes it to get the opposite case.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		// Mobilelobby keeps its GoogleSignIn until the activity is destroyed: each test starts as a new process would.
		ReflectionHelpers.setStaticField(Mobilelobby.class, "googleSignIn", null);
		activity = Launch.start();
		signIn = ReflectionHelpers.getStaticField(Mobilelobby.class, "googleSignIn");
	}

	/** The rest of GoogleSignIn's last log line that starts with prefix. */
	private static String lastLog(String prefix) {
		// Takes the last matching message and strips the prefix. get throws NoSuchElementException
		// when no line matches, which fails the test.
		return ShadowLog.getLogsForTag("GoogleSignIn").stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
				.reduce((a, b) -> b).get().substring(prefix.length());
	}

	@Test
	public void signInThroughTheAccountPicker() throws Exception {
		// The activity is recreated while the process lives on: sign-in runs through the new one.
		activity.recreate();
		// Idling the main looper lets the recreation finish. After that, currentContext and
		// googleSignIn point to the new activity's objects.
		shadowOf(Looper.getMainLooper()).idle();
		activity = (Mobilelobby) Mobilelobby.currentContext;
		signIn = ReflectionHelpers.getStaticField(Mobilelobby.class, "googleSignIn");
		assertTrue(GoogleSignIn.isGoogleService);
		signIn.onGoogleSignIn();
		ShadowActivity.IntentSenderRequest picker = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(GoogleSignIn.RC_SIGN_IN, picker.requestCode);
		// onGoogleSignIn launches the picker's intent sender with RC_SIGN_IN and marks sign-in as
		// in progress.
		assertEquals(GoogleSignIn.STATE_IN_PROGRESS, signIn.mSignInProgress);

		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		activity.onActivityResult(GoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signIn.mGoogleApiClient.isConnected());
		JSONObject player = new JSONObject(lastLog("result = "));
		assertEquals("player@example.com", player.getString("email"));
		assertEquals("player", player.getString("accountName"));
		assertEquals(2, player.getInt("thirdPartType"));
		assertEquals(GoogleSignIn.STATE_DEFAULT, signIn.mSignInProgress);

		GoogleSignIn.hasGoogleService(9);
		// Callback 9 is first answered with true and then released, in that order.
		assertEquals(List.of("callLuaFunctionWithString 9 true", "releaseLuaFunction 9"), ScriptLog.received());
		signIn.checkGoogleService(9);
		assertEquals("{\"hasGoogle\":true}", lastLog("---- callLua_1 ----"));

		activity.onStop();
		assertFalse(signIn.mGoogleApiClient.isConnected());
	}

	@Test
	public void withoutPlayServicesTheScriptsHearFalse() {
		shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
		// onActivityStart runs again after the package is removed, so the scripts then hear false.
		signIn.onActivityStart();
		GoogleSignIn.hasGoogleService(3);
		assertEquals(List.of("callLuaFunctionWithString 3 false", "releaseLuaFunction 3"), ScriptLog.received());
		// Each of these codes clears isGoogleService, even when it was true before the failure.
		for (int code : new int[] { 2, 3, 5, 9, 11, 16 }) {
			GoogleSignIn.isGoogleService = true;
			signIn.onConnectionFailed(new ConnectionResult(code, null));
			assertFalse(GoogleSignIn.isGoogleService);
		}
	}

	@Test
	public void networkErrorsOnlyLog() {
		// Codes 7 and 8 only log. Even while signing in with a resolution at hand, nothing is
		// launched and the flag stays false.
		for (int code : new int[] { 7, 8 }) {
			GoogleSignIn.isGoogleService = false;
			signIn.mSignInProgress = GoogleSignIn.STATE_SIGN_IN;
			signIn.onConnectionFailed(new ConnectionResult(code, resolution()));
			assertFalse(GoogleSignIn.isGoogleService);
			assertNull(shadowOf(activity).getLastIntentSenderRequest());
		}
	}

	private PendingIntent resolution() {
		return PendingIntent.getActivity(activity, 1, new Intent("pick"), PendingIntent.FLAG_IMMUTABLE);
	}

	@Test
	public void failureRelaunchesItsResolutionOnlyWhenSigningIn() {
		signIn.mSignInProgress = GoogleSignIn.STATE_IN_PROGRESS;
		GoogleSignIn.isGoogleService = false;
		// While a sign-in is already in progress, the resolution is not launched and the flag
		// stays false.
		signIn.onConnectionFailed(new ConnectionResult(6, resolution()));
		assertFalse(GoogleSignIn.isGoogleService);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		signIn.mSignInProgress = GoogleSignIn.STATE_SIGN_IN;
		PendingIntent resolution = resolution();
		// Only in STATE_SIGN_IN is the resolution launched, which sets the flag and moves to
		// STATE_IN_PROGRESS.
		signIn.onConnectionFailed(new ConnectionResult(6, resolution));
		assertTrue(GoogleSignIn.isGoogleService);
		assertEquals(resolution.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
		assertEquals(GoogleSignIn.STATE_IN_PROGRESS, signIn.mSignInProgress);
	}

	@Test
	public void cancelledSignInReturnsToIdleAndReconnects() {
		signIn.mSignInProgress = GoogleSignIn.STATE_IN_PROGRESS;
		// A cancelled picker returns to STATE_DEFAULT and starts connecting again. A null data
		// intent is accepted.
		activity.onActivityResult(GoogleSignIn.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
		assertEquals(GoogleSignIn.STATE_DEFAULT, signIn.mSignInProgress);
		assertTrue(signIn.mGoogleApiClient.isConnecting());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper runs, the reconnection fails with code 4. That failure is only logged
		// and launches no picker.
		assertEquals("4", lastLog("---- GG_onConnectionFailed_1 ---- "));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
