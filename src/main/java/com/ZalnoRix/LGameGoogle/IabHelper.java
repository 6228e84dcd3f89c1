/*
 * Binds Play's billing service in startSetup and hands its listener the answer of
 * isBillingSupported for API 3. The other calls need the bound mService and report a failure
 * result while it is null. Inventory queries and consumes each run on a new thread and post their
 * listener calls to the main looper. A purchase starts Play's activity and finishes only when the
 * host activity passes its result to handleActivityResult, which uses the request code and
 * listener that launchPurchaseFlow stored; dispose unbinds and clears these shared fields.
 */
package com.ZalnoRix.LGameGoogle;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Google Play in-app billing (API 3) for in-app items: binds Play's billing
// service, reads the owned purchases, buys and consumes. Every purchase must
// carry Play's signature, checked against the app's public key.
public class IabHelper {
	/**
	 * 0 and 3 are Play's response codes; the helper's own codes are negative, and IabResult counts
	 * only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0,
			BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
			IABHELPER_REMOTE_EXCEPTION = -1001, IABHELPER_BAD_RESPONSE = -1002,
			IABHELPER_VERIFICATION_FAILED = -1003,
			IABHELPER_SEND_INTENT_FAILED = -1004,
			IABHELPER_USER_CANCELLED = -1005,
			IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final String ITEM_TYPE_INAPP = "inapp", TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results);
	}

	boolean mDebugLog = false;
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener are set by launchPurchaseFlow and read by
	 * handleActivityResult; a second launch replaces the first one's code and listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Background threads post their listener calls here so that listeners run on the main thread.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
		// bindService and unbindService must use the same context; the application context serves
		// both and keeps no passed-in Activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			// This runs on every connection, so a reconnect after onServiceDisconnected repeats
			// the check and calls the listener again.
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Any code but 0 reaches the listener as a failure result carrying that code.
					int response = mService.isBillingSupported(3,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, "Billing v3 support");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Error while setting up in-app billing: " + e);
				}
				listener.onIabSetupFinished(result);
			}
		};
		Intent intent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn,
				Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound; the
			// listener hears of the failure at once, on the calling thread.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Pages through getPurchases, passing each INAPP_CONTINUATION_TOKEN to the next call until it
	 * comes back null or empty; a first page with a token and a second without one make two calls.
	 * The listener always gets inv, which after an error holds the verified purchases of earlier
	 * pages.
	 */
	public void queryInventoryAsync(
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful.");
				final Inventory inv = new Inventory();
				try {
					String continueToken = null;
					do {
						Bundle owned = mService.getPurchases(3,
								mContext.getPackageName(), ITEM_TYPE_INAPP,
								continueToken);
						// A non-zero code ends paging at once; purchases from earlier pages stay
						// in inv.
						int response = getResponseCode(owned);
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response,
									"Error refreshing inventory.");
							break;
						}
						ArrayList<String> data = owned
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned
								.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists are parallel, so signature i belongs to purchase data i;
						// an item that fails verification is logged and left out.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(data.get(i), signatures.get(i)))
								inv.addPurchase(new Purchase(data.get(i)));
							else
								Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
						}
						continueToken = owned
								.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null && continueToken.length() > 0);
				} catch (Exception e) {
					// Remote errors and any other exception, such as a NullPointerException while
					// mService is still null, end the query here.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * On a 0 from getBuyIntent, it stores the request code and listener and starts Play's buy
	 * activity, whose result comes back later through handleActivityResult. On any other code or
	 * exception, the listener is called at once on this thread with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3,
					mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(),
						requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (Exception e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent: " + e);
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for a request code it did not store. Otherwise the listener gets one of these:
	 * BAD_RESPONSE for null data; a verified Purchase for RESULT_OK with code 0; Play's code for
	 * RESULT_OK with any other code; USER_CANCELLED for RESULT_CANCELED; UNKNOWN_PURCHASE_RESPONSE
	 * for anything else. For example, RESULT_CANCELED with an empty Intent reads code 0 but still
	 * gives USER_CANCELLED.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode != mRequestCode)
			return false;
		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra reads as 0, which means success.
		int responseCode = data == null ? 0 : getResponseCode(data.getExtras());
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE,
					"Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK
				&& responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Missing purchase data or a signature that fails gives VERIFICATION_FAILED, and no
			// Purchase is built.
			if (purchaseData == null
					|| !verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE,
							"Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED,
					"User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response.");
		}
		// After dispose there is no listener, so the result is dropped, yet the call still returns
		// true.
		if (mPurchaseListener != null)
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase,
			OnConsumeFinishedListener listener) {
		consumeAsyncInternal(Collections.singletonList(purchase), listener,
				null);
	}

	public void consumeAsync(List<Purchase> purchases,
			OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	/**
	 * Consumes the purchases in list order on one new thread, so results.get(i) belongs to
	 * purchases.get(i). A failed consume is recorded and the loop goes on. Each consumeAsync
	 * overload passes one listener and null for the other.
	 */
	void consumeAsyncInternal(final List<Purchase> purchases,
			final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					try {
						int response = mService.consumePurchase(3,
								mContext.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, "Consume of sku "
								+ purchase.getSku()));
					} catch (Exception e) {
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION,
								"Error consuming sku " + purchase.getSku()));
					}
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						// The single-purchase overload passes a one-element list, so index 0 is
						// that purchase and its result.
						if (singleListener != null)
							singleListener.onConsumeFinished(purchases.get(0),
									results.get(0));
						if (multiListener != null)
							multiListener.onConsumeMultiFinished(purchases,
									results);
					}
				});
			}
		}).start();
	}

	// SHA1withRSA signature of the purchase JSON, Base64, against the
	// X.509 Base64 public key.
	boolean verifyPurchase(String signedData, String signature) {
		// The key is decoded again on each call; a bad key, bad Base64 or any other exception
		// counts as not verified.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64,
							Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature not verified: " + e);
			return false;
		}
	}

	/**
	 * RESPONSE_CODE is read as any Number, so an Integer and a Long both work; a Long 7 gives 7. A
	 * null bundle, a missing key or a non-number gives 0, which callers take as success.
	 */
	static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
