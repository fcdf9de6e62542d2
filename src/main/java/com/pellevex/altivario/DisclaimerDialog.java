package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.pellevex.util.DialogCallbackFragment;

/**
 * Shows the disclaimer. Its OK button goes through DisclaimerOkListener to SessionActivity, which then
 * stops showing it.
 */
public class DisclaimerDialog extends DialogCallbackFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.disclaimer_title).setMessage(R.string.disclaimer_message).setPositiveButton(R.string.ok, new DisclaimerOkListener(this));

		return builder.create();
	}
}
