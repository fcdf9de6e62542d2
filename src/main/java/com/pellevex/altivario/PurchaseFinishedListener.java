/*
 * Finishes an in-app purchase: a failed result, a missing purchase or a developer payload
 * different from the activity's purchasePayload each sends the same failure event and returns.
 * Only a purchase that passes these checks and has SKU pro_version then stores the signed
 * pro_version flag and sends a success event; any other SKU is silently ignored.
 */
package com.pellevex.altivario;

import com.pellevex.util.billing.IabResult;
import com.pellevex.util.billing.OnIabPurchaseFinishedListener;
import com.pellevex.util.billing.Purchase;

class PurchaseFinishedListener implements OnIabPurchaseFinishedListener
{	final UpgradeActivity activity;

	PurchaseFinishedListener (UpgradeActivity activity)
	{	this.activity = activity;
	}

	@Override
	public void onPurchaseFinished (IabResult result, Purchase info)
	{
		if (result.isFailure())
		{	//Log a failed upgrade event
			AltiVarioApp application = (AltiVarioApp) activity.getApplication();
			application.getTracker().a (new com.google.android.gms.analytics.g()
				        .b ("Upgrade").a ("IAB").b ("failed")
				        .a());
			return;
		}

		// Checked before the payload comparison, which calls a method on info.
		if (info == null)
		{	//Log a failed upgrade event
			AltiVarioApp application = (AltiVarioApp) activity.getApplication();
			application.getTracker().a (new com.google.android.gms.analytics.g()
				        .b ("Upgrade").a ("IAB").b ("failed")
				        .a());
			return;
		}

		if (!info.getDeveloperPayload().equals (activity.purchasePayload))
		{	//Log a failed upgrade event
			AltiVarioApp application = (AltiVarioApp) activity.getApplication();
			application.getTracker().a (new com.google.android.gms.analytics.g()
				        .b ("Upgrade").a ("IAB").b ("failed")
				        .a());
			return;
		}

		// Matched exactly; a checked purchase of another SKU records nothing.
		if (info.getSku().equals ("pro_version"))
		{	//Remember that we are a pro version now
			activity.preferences.putSignedBoolean ("pro_version", true);

			//Log a successful upgrade event to the tracker
			AltiVarioApp application = (AltiVarioApp) activity.getApplication();
			application.getTracker().a(new com.google.android.gms.analytics.g()
			        .b ("Upgrade").a ("IAB").b ("ok")
			        .a());
		}
	}
}
