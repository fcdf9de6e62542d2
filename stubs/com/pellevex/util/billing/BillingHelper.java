package com.pellevex.util.billing;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Google Play billing client, answering unpaid: setup succeeds at once, and
 * every inventory query answers at once with an empty inventory (no purchase, no details).
 */
public class BillingHelper {
	public BillingHelper(Context context, String key) {
	}

	public void startSetup(BillingSetupListener listener) {
		listener.onSetupFinished(new BillingResult(0));
	}

	public void queryInventory(boolean querySkuDetails, List<String> moreSkus, PurchaseCheckListener listener) {
		listener.onQueryFinished(new BillingResult(0), new Inventory());
	}

	public void dispose() {
	}
}
