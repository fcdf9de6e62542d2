package com.pellevex.altivario;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.BillingSetupListener;

import java.util.ArrayList;
import java.util.List;

class ProPurchaseListener
  implements BillingSetupListener
{
  final SessionActivity activity;

  ProPurchaseListener(SessionActivity argSessionActivity)
  {
    activity = argSessionActivity;
  }

  /**
   * Only after a successful setup does this mark billing ready and query inventory with the
   * "pro_version" details. The result goes to the activity's proPurchaseCheckListener.
   */
  @Override
  public void onSetupFinished(BillingResult result)
  {
    if (result.isSuccess())
    {
      activity.googleBillingInitSuccess = true;
      List<String> additionnalSkuList = new ArrayList<String>();
      additionnalSkuList.add("pro_version");

      activity.googleBillingHelper.queryInventory(true, additionnalSkuList, activity.proPurchaseCheckListener);
    }
  }
}
