package com.pellevex.util;

import android.app.DialogFragment;

/**
 * Stand-in for the maker's dialog callback: the activity showing a DialogCallbackFragment
 * implements it to hear of a clicked button or row, or of the data the dialog chose.
 */
public interface DialogResultListener {
	void onDialogItemClick(DialogFragment dialog, int which);

	void onDialogResult(DialogFragment dialog, Object result);
}
