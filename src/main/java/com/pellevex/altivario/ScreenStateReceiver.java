/*
 * Sends commands to ElevationReadingService through startService when the screen turns off or on.
 * Screen off sends command 5 with the recording rate in pressure mode or the GPS sampling rate
 * otherwise. Screen on sends command 6 with rate 1000, and only when the floating panel preference
 * is on.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver
{
  final SessionActivity activity;

  ScreenStateReceiver(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    AppPreferences pref = new AppPreferences(this.activity);
    Intent elevationService = new Intent();
    elevationService.setClass(this.activity, ElevationReadingService.class);
    if (action.equals("android.intent.action.SCREEN_OFF"))
    {
      elevationService.putExtra("CDE", 5);
    	if (ElevationReadingService.isPressureMode())
		{
            // Unset preferences default to 30000 in pressure mode and 5000 otherwise.
            elevationService.putExtra("RATE", pref.getInt("record_update_rate", 30000));
		}
		else
		{
			elevationService.putExtra("RATE", pref.getInt("gps_sampling_rate", 5000));
		}
    	this.activity.startService(elevationService);
    }
    else if (action.equals("android.intent.action.SCREEN_ON"))
    {
      if (pref.getBoolean("display_floating_panel", false))
      {
        elevationService.putExtra("CDE", 6);
        elevationService.putExtra("RATE", 1000);
        this.activity.startService(elevationService);
      }
    }
  }
}
