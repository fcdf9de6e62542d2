package com.pellevex.util;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's check box preference of the settings screen. It persists like a
 * CheckBoxPreference, into the file the screen's PreferenceManager is pointed at.
 */
public class SignedCheckBoxPreference extends CheckBoxPreference {
	public SignedCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
