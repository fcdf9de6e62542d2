package com.pellevex.altivario;

import android.preference.ListPreference;
import android.preference.Preference;

/** Listener that updates a list preference summary when the selected entry changes */
class EntrySummaryListener implements Preference.OnPreferenceChangeListener
{	final SettingsFragment fragment;

	/** Constructor */
	EntrySummaryListener (SettingsFragment fragment)
	{	this.fragment = fragment;
	}

	/**
	 * newValue must be one of the list's entry values; the summary shows its matching
	 * human-readable entry. Returning true lets the preference store the value.
	 */
	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue)
	{	preference.setSummary ( ((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue ((String) newValue)] );
		return true;
	}
}
