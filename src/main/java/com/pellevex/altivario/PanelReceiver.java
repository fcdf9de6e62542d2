/*
 * Turns the four actions a recording panel registers for into calls on that one panel. An
 * elevation broadcast becomes an ElevationSample for onElevation. Stop marks the session as not
 * recording, then calls onStop. Start calls onStart, and a unit change passes its type and value
 * to onUnitChanged.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PanelReceiver extends BroadcastReceiver
 {       
	BasePanel panel;
    
    PanelReceiver(BasePanel panel)
    {
    	this.panel = panel;
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.pellevex.altivario.action.ELEVATION_CHANGED"))
		{
	  
			// A missing extra reads as zero, so an incomplete broadcast yields a sample with zeros
			// rather than failing.
			long wallClock = intent.getLongExtra("ALT_CHGD_WC", 0);
			long absoluteTime = intent.getLongExtra("ALT_CHGD_ATS", 0);
			long relativeTime = intent.getLongExtra("ALT_CHGD_RTS", 0);
        
			float pressure = intent.getFloatExtra("ALT_CHGD_P", 0);
			float altitude = intent.getFloatExtra("ALT_CHGD_A", 0);
        
			// A sample reaches the panel only when the database's current session id equals the
			// panel's sessionId, the id of the bound session.
			if (panel.database.getCurrentSessionId() == panel.sessionId)
			{
        	
				panel.onElevation(new ElevationSample(relativeTime, absoluteTime, wallClock, pressure, altitude));
			}
        
		} 
		else if (intent.getAction().equals("com.pellevex.altivario.action.STOP"))
		{
			// State 0 makes Session.isRecording false, so the next bindSession calls onPause
			// instead of onResume.
			panel.session.setRecordingState(0);
			panel.onStop();
		}
		else if (intent.getAction().equals("com.pellevex.altivario.action.START"))
		{
			panel.onStart();
		}
		else if (intent.getAction().equals("com.pellevex.altivario.action.UNIT_CHANGED"))
		{
			panel.onUnitChanged(intent.getStringExtra("UNIT_TYPE"), intent.getIntExtra("UNIT_CHGD", 0));
		}

	}	
}
