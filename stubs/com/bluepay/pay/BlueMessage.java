// Stand-in for the BluePay payment SDK (a billing service, not rebuilt): the answer to a payment.
package com.bluepay.pay;

public class BlueMessage {
	private final int code;
	private final String desc, price, publisher, transactionId;

	public BlueMessage(int code, String desc, String price, String publisher, String transactionId) {
		this.code = code;
		this.desc = desc;
		this.price = price;
		this.publisher = publisher;
		this.transactionId = transactionId;
	}

	public int getCode() { return code; }
	public String getDesc() { return desc; }
	public String getPrice() { return price; }
	public String getPublisher() { return publisher; }
	public String getTransactionId() { return transactionId; }
}
