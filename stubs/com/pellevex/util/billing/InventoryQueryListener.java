package com.pellevex.util.billing;

/**
 * Stand-in for the Google Play billing inventory callback as the app implements it; it is a
 * PurchaseCheckListener, so it can be given to BillingHelper.queryInventory.
 */
public interface InventoryQueryListener extends PurchaseCheckListener {
}
