// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): init's answer.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String code, String message);
}
