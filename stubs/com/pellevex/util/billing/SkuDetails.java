package com.pellevex.util.billing;

/**
 * Stand-in for the Google Play details of a product: its price as shown to the user. The
 * billing stand-ins never make one, since no store answers here.
 */
public class SkuDetails {
	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
