/*
 * Forwards the floating panel checkbox to FloatingPanelService, sending command 0 when it is
 * checked and command 2 when it is cleared, but only while ElevationReadingService is recording.
 */
package com.pellevex.altivario;

import android.content.Intent;
import android.preference.Preference;

class FloatingPanelToggleListener implements Preference.OnPreferenceChangeListener {

	final SettingsFragment owner;

	FloatingPanelToggleListener(SettingsFragment owner){
		this.owner = owner;
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// When nothing is recording, no command is sent, yet the new value is still saved because
		// true is returned.
		if(ElevationReadingService.isRecording()){
			Intent intent = new Intent();
			intent.setClass(owner.getActivity(), FloatingPanelService.class);

			if ((Boolean) newValue) {
				intent.putExtra("CDE",
						0);
			} else {
				intent.putExtra("CDE",
						2);
			}

			owner.getActivity().startService(intent);
		}
		return true;
	}

}
