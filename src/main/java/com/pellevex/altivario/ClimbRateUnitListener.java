/*
 * Refreshes the climb rate unit summary with the label of the chosen entry. It then broadcasts a
 * UNIT_CHANGED intent within the app, carrying the key "climb_rate_display_unit" and the new value
 * as an int, for any receiver registered for that action.
 */
package com.pellevex.altivario;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

class ClimbRateUnitListener implements Preference.OnPreferenceChangeListener {

	final SettingsFragment owner;

	ClimbRateUnitListener(SettingsFragment owner){
		this.owner = owner;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The label is found through the value's index among the entries. A value missing from the
		// list gives index -1, and the array lookup then throws.
		preference.setSummary(((ListPreference)preference).getEntries()[((ListPreference)preference).findIndexOfValue((String)newValue)]);

		Intent intent = new Intent(
				"com.pellevex.altivario.action.UNIT_CHANGED");
		intent.putExtra("UNIT_TYPE",
				"climb_rate_display_unit");
		// List values arrive as strings, so parseInt throws NumberFormatException if an entry
		// value isn't numeric.
		intent.putExtra("UNIT_CHGD",
				Integer.parseInt((String)newValue));

		LocalBroadcastManager mgr = LocalBroadcastManager
				.getInstance(owner.getActivity());
		mgr.sendBroadcast(intent);
		return true;
	}

}
