package com.pellevex.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play inventory: the purchases owned and the product details. The one
 * BillingHelper gives is always empty (unpaid, no details); only a test's own call to
 * recordPurchase puts a purchase into an inventory it made itself.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * No store answers here, so there are no details: null for every product.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	/**
	 * For tests only: the app never calls this.
	 */
	public void recordPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
