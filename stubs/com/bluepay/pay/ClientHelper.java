// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): transaction ids.
package com.bluepay.pay;

import java.util.UUID;

public class ClientHelper {
	public static String generateTid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
