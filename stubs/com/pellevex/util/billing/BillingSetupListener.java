package com.pellevex.util.billing;

/**
 * Stand-in for the Google Play billing setup callback: told once BillingHelper.startSetup is done.
 */
public interface BillingSetupListener {
	void onSetupFinished(BillingResult result);
}
