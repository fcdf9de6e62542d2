package com.pellevex.util;

import android.content.DialogInterface;

/**
 * Stand-in for the maker's dialog click listener: reports the data the dialog holds (see
 * DialogCallbackFragment.setData) to the dialog's activity, a DialogResultListener, through
 * onDialogResult.
 */
public class DataClickListener implements DialogInterface.OnClickListener {
	private final DialogCallbackFragment dialog;

	public DataClickListener(DialogCallbackFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		((DialogResultListener) dialog.getActivity()).onDialogResult(dialog, dialog.getData());
	}
}
