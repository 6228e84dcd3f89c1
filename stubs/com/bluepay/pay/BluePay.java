// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): it never charges.
// Each payment is answered unpaid (603) on the main thread, with the call's transaction id,
// price and publisher or channel.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BluePay {
	public static boolean landscape, showCardLoading, showResult = true;
	private static final BluePay instance = new BluePay();

	public static BluePay getInstance() { return instance; }
	/**
	 * Only stored; this stub reads none of these flags.
	 */
	public static void setLandscape(boolean value) { landscape = value; }
	public static void setShowCardLoading(boolean value) { showCardLoading = value; }
	public static void setShowResult(boolean value) { showResult = value; }

	public void payBySMS(Activity activity, String transactionId, String currency, String tariffId,
			int propsId, String propsName, boolean isShowDialog, IPayCallback callback) {
		unpaid(transactionId, "", "sms", callback);
	}

	/**
	 * Card number and serial are ignored, so no card is checked, unlike the real SDK, which
	 * submits them to redeem the card.
	 */
	public void payByCashcard(Activity activity, String customerId, String transactionId,
			String propsName, String publisher, String cardNo, String serialNo, IPayCallback callback) {
		unpaid(transactionId, "", publisher, callback);
	}

	public void payByWallet(Activity activity, String customerId, String transactionId, String currency,
			String price, String propsName, String channel, String scheme, boolean showList,
			IPayCallback callback) {
		unpaid(transactionId, price, channel, callback);
	}

	public void payByOffline(Activity activity, String transactionId, String customerId, String currency,
			String price, String propsName, String publisher, String scheme, boolean showDialog,
			IPayCallback callback) {
		unpaid(transactionId, price, publisher, callback);
	}

	private static void unpaid(final String transactionId, final String price, final String publisher,
			final IPayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(new BlueMessage(603, "not charged", price, publisher, transactionId));
			}
		});
	}
}
