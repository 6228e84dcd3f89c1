/*
 * Runs the game's whole series of calls into MainActivity in one test. It prints each call's
 * return value along with the "Unity" log lines that arrived since the previous print, so its
 * output reads as a session transcript. It asserts nothing; only a call that throws fails the
 * test.
 */
package com.ZalnoRix.LGameGoogle;

import static com.ZalnoRix.LGameGoogle.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.UnpaidBillingService;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PurchaseServers;

// The game's part: a device in Thailand with Play's billing service and the
// servers' stand-in; Android starts MainActivity, the game's scripts call it.
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	/**
	 * The number of Unity log lines already printed; print advances it so each line appears once.
	 */
	int heard = 0;

	void print(String job, Object result) throws InterruptedException {
		// The sleep gives background threads time to post, and idling the looper runs those posts
		// before anything is printed.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(job + " -> " + result);
		for (; heard < unity().size(); heard++)
			System.out.println("  Unity got " + unity().get(heard));
	}

	@Test
	public void playTheGame() throws Exception {
		PurchaseServers servers = new PurchaseServers();
		// Set before start, so every HttpRequest made during the session goes to PurchaseServers'
		// base URL.
		System.setProperty("lgame.server", servers.base());
		ActivityController<MainActivity> controller = start("th", new UnpaidBillingService());
		MainActivity game = controller.get();
		print("start", ShadowToast.getTextOfLatestToast());
		print("GetCountryID", Arrays.toString(game.GetCountryID()));
		game.QueryPay("Shop", "OnQueryPay");
		print("QueryPay", "asked");
		game.Pay(true, "zs_gold", "Shop", "OnPay");
		print("Pay", "asked");
		print("RequestVerifyPurchase", Arrays.toString(game.RequestVerifyPurchase("zs_gold", "token")));
		// With 0 as the first argument, no request is sent and "0" is returned.
		print("RequestVerifyPurchaseForBluePay", Arrays.toString(game.RequestVerifyPurchaseForBluePay(0, "T1")));
		game.MakeSMSForBluePay("T5", "Gold", "35", "Shop", "OnBluePay", "zs_gold");
		print("MakeSMSForBluePay", dialog());
		game.MakeCashcardForBluePay("35", "truemoney", "Shop", "OnBluePay", "zs_gold");
		print("MakeCashcardForBluePay", dialog());
		game.MakeIDBankForBluePay("THB", "35", "Gold", "Shop", "OnBluePay", "zs_gold");
		print("MakeIDBankForBluePay", dialog());
		game.MakeOfflineATMForBluePay("Gold", "8800", "15000");
		print("MakeOfflineATMForBluePay", dialog());
		game.OpenBluePay("T5", "35", "25000", "15000", "Gold", "zs_gold", "Shop", "OnBluePay");
		// OpenBluePay only starts an activity, so the test builds the page from the intent it
		// started.
		BluepayTypeSelectPage page = Robolectric.buildActivity(BluepayTypeSelectPage.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(page).getContentView()).getChildAt(0);
		// The third button is the one the printed label calls 12call.
		buttons.getChildAt(2).performClick();
		print("OpenBluePay, 12call of " + buttons.getChildCount() + " buttons", dialog());
		// Files go to a folder under the system temp directory, which stays in place after the
		// test.
		File dir = new File(System.getProperty("java.io.tmpdir"), "lgame-bundles");
		game.CopyAssetsFile("data/level1.txt", dir.getPath(), "level1.txt");
		print("CopyAssetsFile", new File(dir, "level1.txt").length() + " bytes");
		game.ListAssets("data");
		print("ListAssets", logs("assetbundle files"));
		game.SendToUnityMessage("ready");
		print("SendToUnityMessage", "sent");
		controller.destroy();
		// Prints how many service connections destroy unbound.
		print("onDestroy, services unbound", shadowOf(app()).getUnboundServiceConnections().size());
		servers.stop();
	}
}
