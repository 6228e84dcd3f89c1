/*
 * Checks MainActivity's start-up and its helper calls under Robolectric with a Thai SIM and a
 * billing service that owns nothing. It covers BluePay init and the inventory query at start,
 * copying bundled assets into a folder, listing assets, messages to the game and alert dialogs.
 */
package com.ZalnoRix.LGameGoogle;

import static com.ZalnoRix.LGameGoogle.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.UnpaidBillingService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startInitsBluePayAndQueriesTheInventory() throws Exception {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		assertEquals("BluePay Init Success", ShadowToast.getTextOfLatestToast());
		// The inventory query finishes on a background thread that posts to the main looper, so
		// the test waits for its log line.
		until(() -> logs(MainActivity.TAG).contains("Query inventory finished."));
		assertTrue(logs(MainActivity.TAG).contains("Setup successful. Querying inventory."));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void copyAssetsFileMakesTheFolderAndCopiesTheBytes() throws Exception {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		File dir = new File(tmp.getRoot(), "bundles");
		// dir does not exist yet, so CopyAssetsFile must create it; the second copy must also work
		// once the folder exists.
		activity.CopyAssetsFile("data/level1.txt", dir.getPath(), "level1.txt");
		activity.CopyAssetsFile("data/level2.txt", dir.getPath(), "level2.txt");
		for (String name : new String[] { "level1.txt", "level2.txt" }) {
			try (InputStream asset = activity.getAssets().open("data/" + name)) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(dir, name).toPath()));
			}
		}
		// A missing asset must leave no file behind, not even an empty one.
		activity.CopyAssetsFile("data/missing.txt", dir.getPath(), "missing.txt");
		assertFalse(new File(dir, "missing.txt").exists());
	}

	@Test
	public void listAssetsLogsEachName() throws Exception {
		start("th", new UnpaidBillingService()).get().ListAssets("data");
		// Each name is logged under its own tag, in this order.
		assertEquals(Arrays.asList("level1.txt", "level2.txt"), logs("assetbundle files"));
	}

	@Test
	public void messagesGoToUnityAndAlertsShow() {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		activity.SendToUnityMessage("ready");
		// Without a target, SendToUnityMessage goes to the MainCamera object's Messgae method.
		assertEquals(Arrays.asList("MainCamera.Messgae: ready"), unity());
		activity.alert("Out of gold");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Out of gold", shadowOf(dialog).getMessage());
	}
}
