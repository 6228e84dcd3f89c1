// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): init always succeeds
// and reads the country code and the operator from the device's SIM.
package com.bluepay.pay;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
	public static int CONTRY_CODE = 0;
	private static TelephonyManager telephony;

	public static void init(Context context, BlueInitCallback callback) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony.getSimCountryIso();
		CONTRY_CODE = "th".equals(country) ? 66 : "vn".equals(country) ? 84 : "id".equals(country) ? 62 : 0;
		callback.initComplete("200", "init success");
	}

	public static int getOperator() {
		String operator = telephony == null ? null : telephony.getSimOperator();
		return operator == null || operator.isEmpty() ? 0 : Integer.parseInt(operator);
	}
}
