/*
 * Parses a purchase JSON string once, in the constructor, and keeps the string itself for
 * toString.
 */
package com.ZalnoRix.LGameGoogle;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, read from the JSON that Google Play signs.
public class Purchase {
	String mOrderId;
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;

	/**
	 * Malformed JSON throws JSONException, which IabHelper turns into a failure result; a missing
	 * key reads as "" through optString, never as null.
	 */
	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
