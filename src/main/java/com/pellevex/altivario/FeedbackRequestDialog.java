package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.pellevex.util.DialogCallbackFragment;

/**
 * Asks the user to rate the app. Rate and later each go through an IndexClickListener subclass to
 * SessionActivity, which handles them under "feedbackRequestFragmentId".
 */
public class FeedbackRequestDialog extends DialogCallbackFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.feedback_request_title).setMessage(R.string.feedback_request_message).setPositiveButton(R.string.rate, new FeedbackRateListener(this)).setNegativeButton(R.string.later, new FeedbackLaterListener(this));

		return builder.create();
	}
}
