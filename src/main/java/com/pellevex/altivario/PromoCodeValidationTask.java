/*
 * Validates a promo code and maps the result status to a hint on the code's text view. Status 0
 * stores the signed valid_promo_code and pro_version flags and sends an analytics event with the
 * code; any other status re-enables the box and shows an invalid (1), expired (2), exhausted (3),
 * network (-1 or -2) or unknown-error hint.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.widget.TextView;

import com.pellevex.util.PromoCodeRequest;

class PromoCodeValidationTask extends PromoCodeRequest
{	final PromoCodeEditorListener outer;
	final TextView hintView;
	final String promoCode2;

	PromoCodeValidationTask (PromoCodeEditorListener outer, Context context, String email, TextView hintView, String promoCode)
	{	super (context, email);
		this.outer = outer;
		this.hintView = hintView;
		// Kept for the analytics event on success.
		promoCode2 = promoCode;
	}

	@Override public void onResponse (int httpStatus, String responseText)
	{
		// The base class handles the response first, and status is only read after it returns.
		super.onResponse (httpStatus, responseText);

		//And then take the appropriate action
		outer.activity.promoHintShown = false; //Hint is about to be overwritten

		if (status == 0)
		{	hintView.setHint (R.string.pro_upgrade_success);
			outer.activity.preferences.putSignedBoolean ("valid_promo_code", true);
			outer.activity.preferences.putSignedBoolean ("pro_version", true);

			//Log a successful upgrade event to the tracker
			 AltiVarioApp application = (AltiVarioApp) outer.activity.getApplication();
			application.getTracker().a(new com.google.android.gms.analytics.g()
		            .b ("Upgrade").a ("PromoCode").b (promoCode2)
		            .a());
		}
		else
		{	hintView.setEnabled(true); //Enable the view so the user can try again
			if (status == 1)
				hintView.setHint (R.string.invalid_promo_code);
			else
				if (status == 2)
					hintView.setHint (R.string.expired_promo_code);
				else
					if (status == 3)
						hintView.setHint (R.string.exhausted_promo_code);
					else
						if (status == -1 || status == -2)
							hintView.setHint (R.string.network_error);
						else
							hintView.setHint (R.string.unknown_error);
		}
	}
}
