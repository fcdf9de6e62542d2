package com.pellevex.util.billing;

/**
 * Stand-in for the in-app billing purchase callback: told how a purchase flow started by
 * IabHelper.launchPurchaseFlow ended, with the purchase made, or null.
 */
public interface OnIabPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase info);
}
