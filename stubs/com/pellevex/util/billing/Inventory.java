package com.pellevex.util.billing;

/**
 * Stand-in for the Google Play inventory: the purchases owned and the product details. Nothing
 * is bought here, and no store gives details.
 */
public class Inventory {
	/**
	 * Unpaid: no purchase for any product.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}

	/**
	 * No store answers here, so there are no details: null for every product.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
