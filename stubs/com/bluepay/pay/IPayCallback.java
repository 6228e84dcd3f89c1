// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): a payment's answer.
package com.bluepay.pay;

public abstract class IPayCallback {
	public abstract void onFinished(BlueMessage message);
}
