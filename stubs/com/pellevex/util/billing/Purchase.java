package com.pellevex.util.billing;

/**
 * Stand-in for a Google Play purchase: the product bought and the developer payload given
 * when the purchase flow started. The billing stand-ins never make one.
 */
public class Purchase {
	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
