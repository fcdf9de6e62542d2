package com.pellevex.altivario;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Listener that updates the summary when the auto calibration rate changes
 * and passes the new rate on to the elevation reading service
 **/

 class AutoCalibrationRateListener implements Preference.OnPreferenceChangeListener
{	final SettingsFragment fragment;

    //Constructor
    AutoCalibrationRateListener (SettingsFragment fragment)
    {	this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue)
    {	preference.setSummary ( ((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue ((String) newValue)] );

        Intent intent = new Intent();
        intent.setClass ( this.fragment.getActivity(), ElevationReadingService.class);
        // Command code 3 is sent together with the new rate under CAL_ALT_AUTO.
        intent.putExtra ("CDE", 3);     //Set the command code
        // The entry value must parse as an int; otherwise Integer.parseInt throws before the service
        // is started and the value is stored.
        intent.putExtra ("CAL_ALT_AUTO", Integer.parseInt((String) newValue)); //Auto calibration rate
        this.fragment.getActivity().startService (intent);

        return true;
    }
}
