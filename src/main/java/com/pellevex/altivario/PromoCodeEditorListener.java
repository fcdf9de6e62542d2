package com.pellevex.altivario;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Triggers validation of any promo code entered into the edit text box
 */
class PromoCodeEditorListener implements TextView.OnEditorActionListener
{	final UpgradeActivity activity;

	PromoCodeEditorListener (UpgradeActivity activity)
	{	this.activity = activity;
	}

	/**
	 * Returning false leaves the event to the default editor handling as well.
	 */
	@Override
	public boolean onEditorAction (final TextView view, int actionId, KeyEvent event)
	{	if (actionId == EditorInfo.IME_ACTION_DONE) // Only if the user is done entering the code
		{	final String promoCode = view.getText().toString().trim();
			// The box is cleared and disabled so no second code can be sent while one is pending;
			// the task re-enables it only on failure.
			view.setText ("");
			view.setEnabled (false);
			view.setHint (R.string.validating_promo_code); //While we are waiting for the result, change the text and disable the box

			// The trimmed code is passed both as the request's second argument and as the label
			// logged on success.
			activity.sessionHelper = new PromoCodeValidationTask (this, activity, promoCode, view, promoCode);
			activity.sessionHelper.execute();

			activity.promoHintShown = true;
		}
		return false;
	}
}
