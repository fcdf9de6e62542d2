package com.pellevex.util.billing;

/**
 * Stand-in for the in-app billing setup callback: told once IabHelper.startSetup is done.
 */
public interface QueryInventoryFinishedListener {
	void onInventoryReady(IabResult result);
}
