/*
 * Hosts the Unity player and gives Unity scripts two payment paths: Google Play in-app billing
 * through IabHelper, and BluePay cash card, wallet, offline ATM and SMS payments. onCreate starts
 * BluePay init and IabHelper setup, both asynchronous, and the BluePay pay methods do nothing
 * until the init callback sets mInitBluePaySuccess. Each pay call stores the Unity game object and
 * method name in shared fields, and the result callback later sends its text to whichever target
 * was stored last. The verification methods make HTTP requests inside the call and return a
 * one-element string array.
 */
package com.ZalnoRix.LGameGoogle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.ClientHelper;
import com.bluepay.pay.IPayCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lenovo.banner_2;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * One shared instance handles every BluePay payment result. It builds a diagnostic text from
	 * the message and sends data to Unity only on code 200.
	 */
	class PayCallback extends IPayCallback {
		@Override
		public void onFinished(BlueMessage m) {

			StringBuilder message = new StringBuilder("result code:");
			message.append(m.getCode()).append(" message:")
					.append(m.getDesc()).append(" code :").append(m.getCode())
					.append("   price:").append(m.getPrice())
					.append(" Payment channel:").append(m.getPublisher());

			String msg = "";
			// The code picks the dialog title. 201, 603 and any other code only show the dialog;
			// nothing reaches Unity.
			if (m.getCode() == 200) {
				msg = "Success";
				// Unity receives "code|price|publisher|SKU|transactionId". mSKU holds whatever the
				// last MakeXxx call that sets it stored. MakeOfflineATMForBluePay does not set it,
				// so its results reuse the previous value, or null.
				String resultString = String.format("%s|%s|%s|%s|%s",
						m.getCode(), m.getPrice(), m.getPublisher(), mSKU,
						m.getTransactionId());
				UnityPlayer.UnitySendMessage(mGameObject, mScriptMethod,
						resultString);
			} else if (m.getCode() == 201) {
				msg = "Request success, but need to complete the remaining steps";
			} else if (m.getCode() == 603) {
				msg = "User cancel";
			} else {
				msg = "Fail";
			}

			// The dialog is shown for every code, success included. The OK handler is empty, so
			// the click only dismisses it.
			AlertDialog dlg = new AlertDialog.Builder(MainActivity.this)
					.create();
			dlg.setTitle(msg);
			dlg.setMessage(message.toString());
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dlg.show();
		}

	}

	/**
	 * Copies the asset at path from into todir/file in 4 KB chunks. mkdir creates only the last
	 * directory level. Every error is logged rather than thrown, so the caller cannot tell whether
	 * the copy worked.
	 */
	public void CopyAssetsFile(String from, String todir, String file) {
		File dir = new File(todir);
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				Log.e(TAG, "create dir failed : " + todir);
			}
		}

		InputStream in = null;
		OutputStream out = null;
		AssetManager assmgr = this.getResources().getAssets();

		try {
			in = assmgr.open(from);
			File f = new File(todir, file);
			// If the file already exists, createNewFile returns false and FileOutputStream then
			// truncates it, so the old content is overwritten.
			f.createNewFile();
			out = new FileOutputStream(f);

			byte[] buffer = new byte[4096];
			int l;
			// read returns -1 at end of stream, which ends the loop.
			while ((l = in.read(buffer)) > 0) {
				out.write(buffer, 0, l);
			}

			out.flush();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Wraps Client.CONTRY_CODE as a string in a one-element array. The value is whatever the
	 * BluePay client holds at call time.
	 */
	public String[] GetCountryID() {
		String[] sArray = new String[1];
		sArray[0] = Client.CONTRY_CODE + "";
		return sArray;
	}

	/**
	 * Starts init only while the flag is false. The flag turns true only when the callback reports
	 * code "200", and it is never reset.
	 */
	void InitBluePay() {
		if (mInitBluePaySuccess == false) {
			Client.init(this, new BlueInitCallback() {
				@Override
				public void initComplete(String code, String message) {
					if (code.equals("200")) {
						mInitBluePaySuccess = true;
						// On success the display options are set once here; the cash card path
						// sets two of them again before each payment.
						BluePay.setLandscape(false);
						BluePay.setShowCardLoading(true);
						BluePay.setShowResult(true);
						Toast.makeText(MainActivity.this,
								"BluePay Init Success", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(MainActivity.this,
								"BluePay Init Failed!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	/**
	 * Logs each entry name under the asset path. An IOException from list propagates to the
	 * caller.
	 */
	public void ListAssets(String path) throws IOException {
		String[] list;
		AssetManager assetManager = getResources().getAssets();
		list = assetManager.list(path);

		for (String f : list)
			Log.v("assetbundle files", f);
	}

	/**
	 * Stores the Unity target, then makes a transaction id and a 10-character prefix of a random
	 * UUID. The UUID string has 36 characters, so "123e4567-e89b-..." becomes "123e4567-e".
	 */
	public void MakeCashcardForBluePay(String amount, String productName,
			String gameobject, String scriptMethod, String SKU) {
		if (mInitBluePaySuccess) {
			mGameObject = gameobject;
			mScriptMethod = scriptMethod;
			mSKU = SKU;
			BluePay.setLandscape(false);
			BluePay.setShowCardLoading(true);
			String t_id = ClientHelper.generateTid();
			String uuid = UUID.randomUUID().toString();
			if (uuid.length() > 10)
				uuid = uuid.substring(0, 10);

			BluePay.getInstance().payByCashcard(this, uuid, t_id,
					amount, productName, null, null, callback);
		}
	}

	/**
	 * Chooses the wallet channel by currency: "THB" gives "line", "VND" gives "vnbank", and any
	 * other value, such as "IDR", keeps "idbank".
	 */
	public void MakeIDBankForBluePay(String currency, String amount,
			String productName, String gameobject, String scriptMethod,
			String SKU) {
		if (mInitBluePaySuccess) {
			mGameObject = gameobject;
			mScriptMethod = scriptMethod;
			mSKU = SKU;
			String channel = "idbank";
			if (currency.equals("THB")) {
				channel = "line";
			} else if (currency.equals("VND")) {
				channel = "vnbank";
			}

			String uuid = UUID.randomUUID().toString();
			if (uuid.length() > 10)
				uuid = uuid.substring(0, 10);

			// Results go to the shared PayCallback, which forwards a code-200 result to the target
			// stored above.
			BluePay.getInstance().payByWallet(this, uuid, ClientHelper.generateTid(),
					currency, amount, productName, channel,
					"gunsxzombies://init", true, callback);
		}
	}

	/**
	 * Unlike the other BluePay methods, this one stores no Unity target. A success result is sent
	 * to the target of an earlier call.
	 */
	void MakeOfflineATMForBluePay(String productName, String number,
			String amount) {
		if (mInitBluePaySuccess) {
			String t_id = ClientHelper.generateTid();
			BluePay.getInstance().payByOffline(this, t_id, "", "IDR",
					productName, number, amount, "", true, callback);
		}
	}

	/**
	 * Stores the Unity target and SKU, then starts an SMS payment with a new transaction id.
	 */
	public void MakeSMSForBluePay(String number, String productName,
			String amount, String gameobject, String scriptMethod, String SKU) {
		if (mInitBluePaySuccess) {
			mGameObject = gameobject;
			mScriptMethod = scriptMethod;
			mSKU = SKU;
			String t_id = ClientHelper.generateTid();
			BluePay.getInstance().payBySMS(this, t_id, productName, number, 0,
					amount, true, callback);
		}
	}

	/**
	 * Starts no payment itself. It passes every price, the SKU and the Unity target as extras to
	 * BluepayTypeSelectPage, whose reader must use the same key strings.
	 */
	public void OpenBluePay(String tariffid, String thbprice, String vndprice,
			String idprice, String propsname, String SKU, String gameobject,
			String scriptMethod) {

		Intent intent = new Intent(MainActivity.this,
				BluepayTypeSelectPage.class);
		intent.putExtra("TariffId", tariffid);
		intent.putExtra("THBPrice", thbprice);
		intent.putExtra("VNDPrice", vndprice);
		intent.putExtra("IDPrice", idprice);
		intent.putExtra("PropsName", propsname);
		intent.putExtra("SKU", SKU);
		intent.putExtra("Gameobject", gameobject);
		intent.putExtra("ScriptMethod", scriptMethod);
		startActivity(intent);
	}

	// ---------------------Jar to
	// unity-------------->----------------------Unity
	// to Jar--->---------------------------------
	public void Pay(boolean isConsume, String sku, String gameobject,
			String scriptMethod) {
		// The consume flag and target must be set before launching, because
		// mPurchaseFinishedListener reads them when the flow finishes. The result arrives through
		// onActivityResult with RC_REQUEST.
		mIsConsume = isConsume;
		mGameObject = gameobject;
		mScriptMethod = scriptMethod;
		Log.d(TAG, "Purchase start!");
		mHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
				mPurchaseFinishedListener, "");
		Log.d(TAG, "Purchase end!");
	}

	/**
	 * Uses its own target fields, so a query does not overwrite the target of a purchase in
	 * progress. If mHelper is null, Unity gets no reply at all.
	 */
	public void QueryPay(String gameobject, String scriptMethod) {
		mQueryObject = gameobject;
		mQueryMethod = scriptMethod;
		if (mHelper != null) {
			Log.d(TAG, "----fx: query pay start!");
			runOnUiThread(new Runnable() {
				public void run() {
					mHelper.queryInventoryAsync(mQueryPayListener);
				}
			});
		}
	}

	/**
	 * Makes two requests inside the call. The first exchanges a refresh token for an access token;
	 * the second reads the product purchase record. It returns "1" only when purchaseState is "0";
	 * any error or other state returns "0".
	 */
	public String[] RequestVerifyPurchase(String orderID, String token) {
		int result = 0;
		String refreshToken = "YOUR_REFRESH_TOKEN";
		String clientId = "YOUR_CLIENT_ID";
		String clientSecret = "YOUR_CLIENT_SECRET";

		String strInput = String
				.format("client_secret=%s&grant_type=refresh_token&refresh_token=%s&client_id=%s",
						clientSecret, refreshToken, clientId);
		String response = HttpRequest.SendPost(
				"https://www.googleapis.com/oauth2/v4/token", strInput);

		String accessToken = null;
		try {
			JSONObject json = new JSONObject(response);
			// optString gives "" when access_token is missing. The second request is still sent,
			// and its failure is caught below.
			accessToken = json.optString("access_token");

			try {
				// Get information of the purchase
				String strURL = String
						.format("https://www.googleapis.com/androidpublisher/v2/applications/com.ZalnoRix.LGameGoogle/purchases/products/%s/tokens/%s?access_token=%s",
								orderID, token, accessToken);

				response = HttpRequest.SendGet(strURL);

				JSONObject jsobj = new JSONObject(response);
				if (((jsobj != null) && (!jsobj.isNull("purchaseState")))) {
					String status = jsobj.optString("purchaseState");
					if ("0".equals(status)) {
						result = 1;
					}
				}
			} catch (Exception e) {
				// Any failure in the lookup is printed and leaves result at 0.
				e.printStackTrace();
			}

		} catch (JSONException e1) {
		}
		// A parse failure of the token response falls through to here silently, also returning
		// "0".
		String[] sArray = new String[1];
		sArray[0] = result + "";
		return sArray;
	}

	/**
	 * A non-zero istest selects the test endpoint and forces operator 9. Otherwise country code 66
	 * or 84 selects the th or vn host. Any other country leaves url empty, so no request is sent
	 * and "0" is returned.
	 */
	public String[] RequestVerifyPurchaseForBluePay(int istest,
			String transactionId) {
		String result = "0";
		String url = "";
		int cid = Client.getOperator();

		if (istest != 0) {
			url = "http://test.api.bluepay.tech/thaiCharge/service/queryTrans";
			cid = 9;
			Log.d(TAG, "------------Test VerifyPurchase: istest bluepay");
		} else {
			if (Client.CONTRY_CODE == 66)
				url = "http://th.api.bluepay.tech/charge/service/queryTrans";
			else if (Client.CONTRY_CODE == 84)
				url = "http://vn.api.bluepay.tech/charge/service/queryTrans";
		}

		if (url != "") {
			String strKey = "YOUR_BLUEPAY_KEY";
			String appID = "YOUR_BLUEPAY_PRODUCT_ID";
			String strTempInput = String.format(
					"operatorId=%s&productid=%s&t_id=%s", cid, appID,
					transactionId);
			// The signature is the MD5 of the query string followed by the key, for example
			// MD5("operatorId=9&productid=P&t_id=T" + key). It is sent as the encrypt parameter.
			strKey = String.format(strTempInput + "%s", strKey);
			String strReslut = HttpRequest.getMD5String(strKey);
			try {
				strKey = String.format("%s?" + strTempInput + "&encrypt=%s",
						url, strReslut);
				strKey = HttpRequest.SendGet(strKey);

				JSONObject json = new JSONObject(strKey);
				// The server status string is returned unchanged. A missing status, or any
				// exception, yields "0".
				result = json.isNull("status") ? "0" : json.optString("status");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String[] sArray = new String[1];
		sArray[0] = result;
		return sArray;
	}

	/**
	 * Always targets the "MainCamera" object and the method "Messgae". The Unity script must use
	 * exactly that spelling.
	 */
	void SendToUnityMessage(String strMessage)
	// jar send to unity method name Messgae args message
	{
		UnityPlayer.UnitySendMessage("MainCamera", "Messgae", strMessage);
	}

	/**
	 * Shows a dialog with the message and a neutral OK button that only dismisses it.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Only logs; the user sees nothing.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// If the helper has been disposed, the result is dropped and super is not called either.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results that are not billing requests still reach the Unity activity.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		banner_2.lenovo(this);
		super.onCreate(savedInstanceState);

		// BluePay init starts here and runs independently of billing setup. Either can finish
		// first.
		InitBluePay();

		Log.d(TAG, "Creating IABhelper.");

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(
				this,
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt5hryJIXsVR2kahbFJotJmmymzuHQ9fUhS2uG5boLDQ3j1pyW/MpC6ZMclOVkdk2HUioUbEJzI8Jj0LFehnykmW0AuSnZZyajejTXLXJ6bd9W68K1vqjXKEAKa6ErJ8EiVUm+c6GeOvewrn9X/jEHuEGXOLC/NYSPnJcHF93S5KOAiaAhEq0Hc9a98QCbuvcXPXvVyBxVPIFVDOStew2wAbn430IiISM4Ei/+umK1SlZwHsUsYsFMyRtBQFKkMAvihXpQLphKwjM+c9/xooG7h+k2c+LOYj+htaqBmOovyI/tEHpPVtNRgZAfwZekNylNe1l9CIxAolXIfOMLkWNlwIDAQAB");

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// On success, setup is followed by an inventory query whose listener consumes every owned
		// purchase.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				// Hooray, IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				if (mHelper != null) {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/** Called when leaving the activity */
	@Override
	public void onDestroy() {
		// Disposing and nulling the helper makes late billing callbacks return early at their null
		// checks.
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	// Accepts every purchase; the developer payload is read but not checked.
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * These are the target for QueryPay results only.
	 */
	private String mQueryObject;
	private String mQueryMethod;

	/**
	 * These are shared by every pay call. A new call before the previous result arrives redirects
	 * that result to the new target.
	 */
	private boolean mIsConsume;
	private String mGameObject;
	private String mScriptMethod;
	private String mSKU;
	private IabHelper mHelper;
	private boolean mInitBluePaySuccess = false;

	static final String TAG = "lgame";
	static final int RC_REQUEST = 10001; // arbitrary code for the purchase
											// activity

	PayCallback callback = new PayCallback();

	// query pay callback
	IabHelper.QueryInventoryFinishedListener mQueryPayListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Sends "1" if the inventory holds any purchase and "0" otherwise. The IabResult is
			// not examined.
			String local_string = "0";
			List<Purchase> local_Purchases = inventory.getAllPurchases();
			if (local_Purchases.size() > 0) {
				local_string = "1";
			}
			UnityPlayer.UnitySendMessage(mQueryObject, mQueryMethod,
					local_string);
			Log.d(TAG, "----fx: query pay finished! --- " + local_string);
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase:"
					+ purchase);

			// On failure or a rejected payload, Unity receives nothing.
			if (result.isFailure()) {
				Log.d(TAG, "Purchase 1!");
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing." + "Authenticity verification failed.");
				Log.d(TAG, "Purchase 2!");
				return;
			}

			// Unity receives "sku|orderId|token", for example "zs_gold|GPA.1|tok".
			String purchaseInfo = String.format("%s|%s|%s", purchase.getSku(),
					purchase.getOrderId(), purchase.getToken());

			Log.d(TAG, "Purchase successful." + purchase.getSku());

			UnityPlayer.UnitySendMessage(mGameObject, mScriptMethod, purchaseInfo);
			Log.d(TAG, "SendMessage:" + mGameObject + ", " + mScriptMethod);

			// consumable items are consumed right away when requested
			if (purchase.getSku().contains("zs_")) {
				if (mIsConsume)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// At startup, all owned purchases are consumed in one batch, and Unity is not told
			// about them.
			if (inventory.getAllPurchases().size() > 0) {
				List<Purchase> purchases = inventory.getAllPurchases();
				mHelper.consumeAsync(purchases, mMultiConsumeFinishedListener);

			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (mHelper == null)
				return;
			// Consumption only logs its outcome and sends nothing to Unity.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Called when multi consumption is complete
	IabHelper.OnConsumeMultiFinishedListener mMultiConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			// The batch result is not examined beyond the helper check.
			if (mHelper == null)
				return;

		}
	};
}
