/*
 * Reacts to a change of calibration mode: the chosen entry's label becomes the summary, and the
 * automatic rate list, the automatic calibration checkbox and the manual calibration entry are
 * enabled for the value "pressure" and disabled for any other value.
 */
package com.pellevex.altivario;

import android.preference.ListPreference;
import android.preference.Preference;

import com.pellevex.util.SignedCheckBoxPreference;

/** Updates the summary and enables the calibration settings only in "pressure" mode */
class CalibrationModeListener implements Preference.OnPreferenceChangeListener
{	final SettingsFragment fragment;

	CalibrationModeListener (SettingsFragment fragment)
	{	this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue)
	{   preference.setSummary ( ((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue ((String) newValue)] );

		// Exact, case-sensitive comparison; the checkbox is also checked or unchecked to match,
		// overwriting what the user had chosen.
		if (((String) newValue).equals ("pressure"))
		{	((ListPreference) fragment.findPreference ("auto_calibration_rate")).setEnabled(true);
			((SignedCheckBoxPreference) fragment.findPreference ("auto_calibration")).setEnabled(true);
			((SignedCheckBoxPreference) fragment.findPreference ("auto_calibration")).setChecked(true);
			fragment.findPreference("manual_calibration").setEnabled(true);
		}
		else
		{	((ListPreference) fragment.findPreference ("auto_calibration_rate")).setEnabled(false);
			((SignedCheckBoxPreference) fragment.findPreference ("auto_calibration")).setEnabled(false);
			((SignedCheckBoxPreference) fragment.findPreference ("auto_calibration")).setChecked(false);
			fragment.findPreference("manual_calibration").setEnabled(false);
		}

		// Returning true lets the new mode be stored.
		return true;
	}
}
