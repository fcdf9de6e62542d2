package com.pellevex.altivario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.pellevex.util.DialogCallbackFragment;

/**
 * Progress dialog shown while a session is exported. Its cancel button goes through
 * ExportCancelListener to SessionActivity, which stops the export.
 */
public class ExportProgressDialog extends DialogCallbackFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog progress = new ProgressDialog(getActivity());

		progress.setTitle(R.string.exporting_title);
		progress.setMessage(getString(R.string.exporting_message));
		progress.setIndeterminate(true);
		progress.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new ExportCancelListener(this));

		return progress;
	}
}
