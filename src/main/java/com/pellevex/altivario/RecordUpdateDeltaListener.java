/*
 * Keeps the record update delta summary showing the label of the newly chosen entry, found by the
 * value's index; returning true lets the new value be saved.
 */
package com.pellevex.altivario;

import android.preference.ListPreference;
import android.preference.Preference;

class RecordUpdateDeltaListener  implements Preference.OnPreferenceChangeListener {

	final SettingsFragment owner;

	RecordUpdateDeltaListener(SettingsFragment owner){
		this.owner =owner;
	}



	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary(((ListPreference)preference).getEntries()[((ListPreference)preference).findIndexOfValue((String)newValue)]);
		return true;
	}

}
