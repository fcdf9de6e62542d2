/*
 * Flags the upgrade activity's billing as ready after a successful inventory query; a failed
 * result returns early and leaves billingReady as it was.
 */
package com.pellevex.altivario;

import com.pellevex.util.billing.IabResult;
import com.pellevex.util.billing.QueryInventoryFinishedListener;

class InventoryListener implements QueryInventoryFinishedListener
{	final UpgradeActivity activity;

	InventoryListener (UpgradeActivity activity)
	{	this.activity = activity;
	}

	@Override
	public void onInventoryReady (IabResult result)
	{
	    if (!result.isSuccess()) return;

	    activity.billingReady = true;
	}
}
