/*
 * Handles the billing inventory result, but only after billing setup succeeded and the query did
 * not fail. It sets pro_version from an owned pro purchase or a valid promo code, then caches the
 * pro price string.
 */
package com.pellevex.altivario;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.Inventory;
import com.pellevex.util.billing.InventoryQueryListener;

class ProPurchaseCheckListener
  implements InventoryQueryListener
{
  final SessionActivity activity;

  ProPurchaseCheckListener(SessionActivity argSessionActivity)
  {
    activity = argSessionActivity;
  }

  @Override
  public void onQueryFinished(BillingResult result, Inventory inventory)
  {
    AppPreferences preferences;
    if ((activity.googleBillingInitSuccess) && (!result.isFailure()))
    {
      preferences = new AppPreferences(activity);
      if ((inventory.getPurchase("pro_version") != null) || (preferences.getBoolean("valid_promo_code", false)))
        preferences.setBoolean("pro_version", true);
      else {
        preferences.setBoolean("pro_version", false);
      }
      
      // Any exception while reading the price is caught, so price_upgrade keeps its earlier value.
      try
      {
        preferences.setString("price_upgrade", inventory.getSkuDetails("pro_version").getPrice());
      }
      catch (Exception e)
      {
      }
    }
  }
}
