package com.pellevex.util.billing;

/**
 * Stand-in for the Google Play billing inventory callback: the type BillingHelper.queryInventory
 * takes, told the inventory once the query is done.
 */
public interface PurchaseCheckListener {
	void onQueryFinished(BillingResult result, Inventory inventory);
}
