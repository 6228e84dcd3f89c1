/*
 * Static helpers that the Robolectric tests import. start prepares the shadow device and builds
 * MainActivity through its lifecycle; logs and unity read what ShadowLog captured. dialog and
 * until run the main looper so that posted work is done before assertions read its effects.
 */
package com.ZalnoRix.LGameGoogle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// The device as the tests set it up: a SIM country, Play's billing service, MainActivity started.
class Host {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityController<MainActivity> start(String simCountry, IBinder playStore) {
		shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
		// A null playStore registers nothing for Play's bind, which is what the binding-failure
		// test needs.
		if (playStore != null)
			shadowOf(app()).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", "InAppBillingService"), playStore);
		// setup runs create, start and resume, so whatever onCreate begins has started by the time
		// the controller is returned.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static List<String> unity() {
		return logs("Unity");
	}

	// The latest dialog, once the main looper has run: "title: message".
	static String dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	// Waits for the background threads' posts to the main looper.
	static void until(BooleanSupplier done) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about five seconds, idling the looper after each sleep.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a timeout fails the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}
}
