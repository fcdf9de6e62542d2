package com.pellevex.altivario;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

/**
 * Test screen that drives ElevationReadingService through its command extras.
 */
public class ElevationServiceTestActivity extends Activity {
	private AltitudeChangeReceiver receiver = new AltitudeChangeReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_service_test_activity);
		IntentFilter filter = new IntentFilter(
				"com.pellevex.altivario.action.ELEVATION_CHANGED");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// Starts recording only on first creation, so a recreated activity does not restart it.
		if (savedInstanceState == null) {
			Intent intent = new Intent();
			intent.setClass(this, ElevationReadingService.class);
			intent.putExtra("CDE", 0);
			startService(intent);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	public void calibrateButtonClicked(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ElevationReadingService.class);
		intent.putExtra("CDE", 3);
		// The value is sent as meters with no unit conversion, unlike CalibrationDialog. A field
		// that holds no number sends nothing.
		try {
			intent.putExtra("CAL_ALT_MAN", Float.parseFloat(((TextView)findViewById(R.id.editText2)).getText().toString()));
		} catch (NumberFormatException e) {
			return;
		}
		startService(intent);
	}
	
	public void resetCalibrationButtonClicked(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ElevationReadingService.class);
		// Command 4 only deactivates the auto calibrator and leaves the stored calibration value
		// unchanged.
		intent.putExtra("CDE", 4);
		startService(intent);
	}
	
	public void samplingRateButtonClicked(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ElevationReadingService.class);
		intent.putExtra("CDE", 6);
		// RATE is in milliseconds, and the service ignores command 6 unless it is recording. A field
		// that holds no integer sends nothing.
		try {
			intent.putExtra("RATE", Integer.parseInt(((TextView)findViewById(R.id.editText3)).getText().toString()));
		} catch (NumberFormatException e) {
			return;
		}
		startService(intent);
	}

	public void stopButtonClicked(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ElevationReadingService.class);
		// Triggers onDestroy, which stops sampling and releases the wake lock but sends no STOP
		// broadcast and leaves the static state unchanged.
		stopService(intent);
	}
}
