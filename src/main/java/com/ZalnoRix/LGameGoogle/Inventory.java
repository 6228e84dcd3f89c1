/*
 * Holds the verified purchases that queryInventoryAsync collects, one per sku, so a later purchase
 * with the same sku replaces the earlier one.
 */
package com.ZalnoRix.LGameGoogle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The purchases that the user owns, by sku.
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Returns a copy, in HashMap order.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
