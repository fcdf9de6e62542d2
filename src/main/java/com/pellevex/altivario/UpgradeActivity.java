/*
 * Screen for buying the pro upgrade through in-app billing, following social pages and entering a
 * promo code. onCreate shows the stored price, attaches the promo code editor listener, builds the
 * billing helper and starts its setup with an inventory listener. A purchase launches only while
 * billingReady is true, a flag this class itself only clears. Purchase results return through
 * onActivityResult to the helper, and onDestroy disposes it.
 */
package com.pellevex.altivario;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellevex.util.AnalyticsActivity;
import com.pellevex.util.PromoCodeRequest;
import com.pellevex.util.billing.IabHelper;
import com.pellevex.util.billing.OnIabPurchaseFinishedListener;

import java.security.SecureRandom;

public class UpgradeActivity extends AnalyticsActivity {

    /**
     * Product id passed to the purchase flow.
     */
    private final String proSku = "pro_version";
    private final String logTag = "UpgradeActivity";
    /**
     * Request code that onActivityResult matches to route purchase results to the helper.
     */
    private final int buyRequestCode = 10001;


    String purchasePayload;
    private IabHelper billingHelper;
    boolean billingReady;


    PromoCodeRequest sessionHelper;
    boolean promoHintShown;

    AppPreferences preferences;

    /**
     * Bundle keys under which the promo field's hint and enabled state are saved and restored.
     */
    private String _hintState = "pchint";
    private String _enabledState = "pcstate";

    /**
     * Builds the billing helper. Its argument comes from a static method, taking Integer 2, on a
     * class whose name and method name are assembled from byte arrays.
     */
    private void fnck()   {

        // the helper's argument is obtained through a reflective call
        String helperValue;

        try {
            helperValue = (String) Class.forName("com.pellevex.util" + new String(new byte[]{46, 97}))
                    .getMethod(new String(new byte[]{103}), Integer.class)
                    .invoke(null, 2);
        } catch (Exception e) {
            // Any reflection failure is printed and replaced by a fallback, so a helper is still
            // created.
            e.printStackTrace();
            helperValue = "";
        }

        billingHelper = new IabHelper(this, helperValue);
        billingHelper = new IabHelper(this, helperValue);
     }

    OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for buyRequestCode are offered to the helper, and super sees them only when
        // the helper does not handle them. Results for other codes are not forwarded.
        if (requestCode == buyRequestCode && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBuyPro(View view) {
        if (billingReady) {
            // 32 random bytes are Base64-encoded as the purchase payload and kept in
            // purchasePayload for the length of the flow.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);

            purchasePayload = Base64.encodeToString(bytes, 0);

            billingHelper.launchPurchaseFlow(this, proSku, buyRequestCode, purchaseListener, purchasePayload);
        }
    }

    public void onClickFollow(View view) {
        Intent intent;
        Uri uri = null;

        // Each follow button maps to one profile page, which is opened with ACTION_VIEW.
        switch(view.getId()){
            case R.id.upgrade_activity_follow_FB: uri = Uri.parse("http://facebook.com/samplevendor");break;
            case R.id.upgrade_activity_follow_Twitter:uri=Uri.parse("https://twitter.com/intent/user?screen_name=SampleVendor");break;
            case R.id.upgrade_activity_follow_GooglePlus:uri=Uri.parse("https://plus.google.com/u/0/000000000000000000000/posts");break;
        }

        intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_activity);

        preferences = new AppPreferences(this);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        //set pro button text to include price
        Button button = (Button) findViewById(R.id.upgrade_activity_buy_pro);
        // The button text is the buy string, a colon and the price stored under "price_upgrade".
        String price = preferences.getString("price_upgrade", "");
        button.setText(getString(R.string.buy) + ": " + price);

        //promo code handling

        EditText editText = (EditText) findViewById(R.id.upgrade_activity_enter_promo_code);
        promoHintShown = false;
        editText.setOnEditorActionListener(new PromoCodeEditorListener(this));

        //create the helper
        billingReady = false;
        fnck();
        // The flag stays false across helper creation, so onBuyPro does nothing until it is set to
        // true.
        billingReady = false;

        billingHelper.startSetup(new InventoryListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the helper and clearing the flag after dispose keeps onBuyPro from launching on
        // a disposed helper.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
        billingReady = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        TextView textView = (TextView) findViewById(R.id.upgrade_activity_enter_promo_code);
        textView.setHint(bundle.getString(_hintState));
        // The field stays enabled when the bundle holds no saved state for it.
        textView.setEnabled(bundle.getBoolean(_enabledState, true));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // When promoHintShown is set, the default promo hint and an enabled field are saved.
        // Otherwise the field's current hint and enabled state are kept.
        if (promoHintShown) {
            bundle.putString(_hintState, getString(R.string.enter_promo_code));
            bundle.putBoolean(_enabledState, true);
        } else {
            TextView textView = (TextView) findViewById(R.id.upgrade_activity_enter_promo_code);
            bundle.putString(_hintState, textView.getHint().toString());
            bundle.putBoolean(_enabledState, findViewById(R.id.upgrade_activity_enter_promo_code).isEnabled());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any pending promo code request when the screen stops.
        if (sessionHelper != null) sessionHelper.cancel();
    }
}
