package com.pellevex.util;

import android.app.DialogFragment;

/**
 * Stand-in for the maker's base of the app's dialogs: a DialogFragment holding the data its
 * click listeners set, which DataClickListener reports to the activity.
 */
public class DialogCallbackFragment extends DialogFragment {
	private Object data;

	public void setData(Object data) {
		this.data = data;
	}

	Object getData() {
		return data;
	}
}
