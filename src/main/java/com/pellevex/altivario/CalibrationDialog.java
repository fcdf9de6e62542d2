/*
 * Elevation calibration preference. The dialog message names the current display unit. On the
 * positive button, a numeric entry is converted to meters and sent to ElevationReadingService as a
 * manual calibration command.
 */
package com.pellevex.altivario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class CalibrationDialog extends EditTextPreference {
	private Context context;
	private AppPreferences prefs;
	/**
	 * Indexed by the elevation_display_unit preference: 0 for meters, 1 for feet.
	 */
	private static final String[] units = {" m", " ft"};
	
	public CalibrationDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prefs = new AppPreferences(this.context);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			if(!this.getEditText().getText().toString().equals("")) {
				Float eleVal;
				try {
					eleVal = Float.parseFloat(this.getEditText().getText().toString());
				} catch (NumberFormatException e) {
					// An entry that is no number, such as "." or "-", is ignored like an empty one.
					return;
				}
				// The service takes meters, so a value entered in feet is converted first.
				eleVal = UnitConverter.fromDisplayAltitude(eleVal, prefs.getInt("elevation_display_unit", 0));
				
				Intent intent = new Intent();
				intent.setClass(context, ElevationReadingService.class);
				// Manual calibration command
				intent.putExtra("CDE", 3);
				intent.putExtra("CAL_ALT_MAN", eleVal);
				// The service stores the value only in pressure mode.
				context.startService(intent);
			}
		}
	}
	
	/**
	 * Prepare the dialog by updating the message before it is shown
	 */
	@Override 
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) { 
		// Built each time the dialog opens, so a change of unit shows up in the message.
		String message = context.getString(R.string.enter_elevation) + 
			units[prefs.getInt("elevation_display_unit", 0)]; 
		builder.setMessage(message);
	}
}
