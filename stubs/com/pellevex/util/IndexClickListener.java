package com.pellevex.util;

import android.content.DialogInterface;

/**
 * Stand-in for the maker's dialog click listener: reports the clicked button or row to the
 * dialog's activity, a DialogResultListener, through onDialogItemClick.
 */
public class IndexClickListener implements DialogInterface.OnClickListener {
	private final DialogCallbackFragment dialog;

	public IndexClickListener(DialogCallbackFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		((DialogResultListener) dialog.getActivity()).onDialogItemClick(dialog, which);
	}
}
