/*
 * Hosts SettingsFragment under an action bar whose home button closes the screen. Each pause sends
 * ElevationReadingService the CDE 5 command with the "record_update_rate" preference (30000 when
 * unset), so a rate changed in settings reaches the service.
 */
package com.pellevex.altivario;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pellevex.util.AnalyticsActivity;

public class SettingsActivity extends AnalyticsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set up the action bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		// Replacing android.R.id.content makes the fragment fill the window without a layout file.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause(); 

		AppPreferences prefs = new AppPreferences(this);
		Intent elevationService = new Intent();
	    elevationService.setClass(this, ElevationReadingService.class);
	    
		// send the background update rate to the service
		elevationService.putExtra("CDE", 5);
		// This send is why SessionActivity skips its own rate change in the onStop that follows
		// opening settings.
		elevationService.putExtra("RATE", prefs.getInt("record_update_rate", 30000));
		startService(elevationService);
	}
}
