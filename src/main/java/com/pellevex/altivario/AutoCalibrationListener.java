/*
 * Turns the auto calibration checkbox into a command for ElevationReadingService. Switching it on
 * sends command 3 with the stored calibration rate, and switching it off sends command 4. Either
 * way the new checked state is accepted.
 */
package com.pellevex.altivario;

import android.content.Intent;
import android.preference.Preference;

class AutoCalibrationListener implements Preference.OnPreferenceChangeListener {

	final SettingsFragment fragment;
	final AppPreferences prefs;

	AutoCalibrationListener(SettingsFragment fragment, AppPreferences prefs){
		this.fragment = fragment;
		this.prefs= prefs;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// The cast expects the checkbox to deliver a Boolean. Any other value type would throw
		// ClassCastException before a command is sent.
		if((Boolean) newValue){
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ElevationReadingService.class);
			intent.putExtra("CDE", 3);
			// The rate is read from the AppPreferences passed in at construction. It falls back to
			// 7200000 when the key has never been stored.
			intent.putExtra("CAL_ALT_AUTO", prefs.getInt("auto_calibration_rate", 7200000));
			fragment.getActivity().startService(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ElevationReadingService.class);
			intent.putExtra("CDE", 4);
			fragment.getActivity().startService(intent);
		}

		// startService returns at once, so true is returned whether or not the service has handled
		// the command.
		return true;
	}

}
