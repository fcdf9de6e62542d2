package com.pellevex.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper, answering unpaid: setup succeeds at once, and a
 * purchase flow ends at once with a failure and no purchase, without leaving the activity.
 */
public class IabHelper {
	public IabHelper(Context context, String key) {
	}

	public void startSetup(QueryInventoryFinishedListener listener) {
		listener.onInventoryReady(new IabResult(0));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		// 1: the purchase could not be made
		listener.onPurchaseFinished(new IabResult(1), null);
	}

	/**
	 * No purchase activity is ever started, so no result is this helper's: always false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
