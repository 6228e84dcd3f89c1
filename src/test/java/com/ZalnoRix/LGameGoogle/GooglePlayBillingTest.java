/*
 * Drives Google Play billing through MainActivity against billing services bound in Host.start.
 * One is UnpaidBillingService, whose purchases the tests expect to be declined; the other is
 * PlayStore, built on it. Inventory and consume work runs on background threads, so those tests
 * wait with until. Purchase results are fed to onActivityResult or straight to the purchase
 * listener, and what reaches the "Unity" log shows which results were accepted.
 */
package com.ZalnoRix.LGameGoogle;

import static com.ZalnoRix.LGameGoogle.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
	/**
	 * Holds the fields that Purchase reads; its sku, order id and token come back below as
	 * zs_gold|GPA.1|tok1.
	 */
	static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"zs_gold\",\"purchaseToken\":\"tok1\",\"developerPayload\":\"\"}";

	// A Play Store of the tests' own: it offers a buy intent, owns one purchase
	// whose signature is not Play's, and consumes.
	static class PlayStore extends UnpaidBillingService {
		List<String> consumed = new ArrayList<>();

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle answer = new Bundle();
			// The bundle has no RESPONSE_CODE, which getResponseCode reads as 0, so
			// launchPurchaseFlow treats it as success and starts this pending intent.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// The answer from super must already hold both lists; appending to each keeps index i
			// pairing purchase data with its signature.
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(PURCHASE);
			answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("bm90IHBsYXk=");
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}
	}

	@Test
	public void queryPaySendsZeroWhenNothingIsOwned() throws Exception {
		start("th", new UnpaidBillingService()).get().QueryPay("Shop", "OnQuery");
		until(() -> unity().contains("Shop.OnQuery: 0"));
	}

	@Test
	public void ownedPurchaseWithoutPlaysSignatureIsNotKept() throws Exception {
		start("th", new PlayStore()).get().QueryPay("Shop", "OnQuery");
		// This signature does not verify against the app's key, so queryInventoryAsync drops the
		// purchase and the answer is the same 0 as when nothing is owned.
		until(() -> unity().contains("Shop.OnQuery: 0"));
	}

	@Test
	public void payDeclinedByThePlayStoreSendsNothing() {
		start("th", new UnpaidBillingService()).get().Pay(true, "zs_gold", "Shop", "OnBuy");
		// The "Purchase 1!" log shows that Pay ran; a declined buy intent sends nothing to Unity.
		assertTrue(logs(MainActivity.TAG).contains("Purchase 1!"));
		assertEquals(new ArrayList<String>(), unity());
	}

	@Test
	public void purchaseResultsThatAreNotVerifiedSendNothing() {
		MainActivity activity = start("th", new PlayStore()).get();
		activity.Pay(true, "zs_gold", "Shop", "OnBuy");
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_CANCELED, new Intent());
		Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "bm90IHBsYXk=");
		// RESULT_OK with code 0 reaches verifyPurchase, which rejects the signature, so
		// VERIFICATION_FAILED is logged and nothing goes to Unity.
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, forged);
		assertEquals(new ArrayList<String>(), unity());
		String log = logs(MainActivity.TAG).toString();
		assertTrue(log, log.contains("User canceled.") && log.contains("Signature verification failed"));

		// Request code 5 was never stored by launchPurchaseFlow, so the test expects only the two
		// "handled by IABUtil" lines from the RC_REQUEST results above.
		activity.onActivityResult(5, Activity.RESULT_OK, forged);
		assertEquals(2, logs(MainActivity.TAG).stream().filter(m -> m.contains("handled by IABUtil")).count());
	}

	@Test
	public void verifiedPurchaseGoesToUnityAndIsConsumed() throws Exception {
		PlayStore store = new PlayStore();
		MainActivity activity = start("th", store).get();
		activity.Pay(true, "zs_gold", "Shop", "OnBuy");
		// Calling the listener with a success result skips the activity round trip and the
		// signature check; the purchase must reach Unity and then be consumed on a background
		// thread.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(PURCHASE));
		assertEquals(Arrays.asList("Shop.OnBuy: zs_gold|GPA.1|tok1"), unity());
		until(() -> store.consumed.contains("tok1"));
	}

	@Test
	public void destroyUnbindsThePlayStore() {
		ActivityController<MainActivity> controller = start("th", new UnpaidBillingService());
		controller.destroy();
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}

	@Test
	public void setupFailsWithoutTheBillingService() {
		// With the bind action unbindable, bindService returns false, so startSetup reports
		// BILLING_UNAVAILABLE at once; start gets null, so no service is registered.
		shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		start("th", null);
		assertTrue(logs(MainActivity.TAG).toString().contains("Problem setting up in-app billing"));
	}
}
