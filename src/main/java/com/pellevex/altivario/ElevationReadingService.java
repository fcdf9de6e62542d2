/*
 * Records elevation from either the pressure sensor or GPS, chosen once in onCreate. Commands
 * arrive as the CDE extra of start intents: 0 start or resume, 1 pause, 2 stop, 3 calibrate, 4
 * stop auto-calibration, 5 stand-by, 6 set rate, 7 alarm sample. In pressure mode a timer task is
 * posted on a handler, or on a wake-up alarm in stand-by. In GPS mode LocationFinder calls
 * onLocation, which geoid-corrects and smooths the altitude. broadcastAltitude sends each reading
 * locally and system-wide and refreshes the notification. Static fields expose state, sensor and
 * mode to other classes.
 */
package com.pellevex.altivario;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.pellevex.util.LocationCallback;
import com.pellevex.util.LocationFinder;
import com.pellevex.util.TimeoutListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Background service which handles the recording of session data
 *
 */
public class ElevationReadingService extends Service implements TimeoutListener, LocationCallback {
	
	/**
	 * Created in onCreate, so the static acquire and release helpers need the service to have been
	 * created first.
	 */
	private static PowerManager.WakeLock wakeLock;
	SensorManager sensorManager;
	static Sensor pressureSensor;
	/**
	 * Both are in elapsedRealtime milliseconds; pausedTime is the total paused during the current
	 * session.
	 */
	private static long pauseStart;
	private static long pausedTime;
	// 0 = stopped, 1 = paused, 2 = recording
	private static int state = 0;
	/**
	 * 0 means no stored calibration, 1 means a manual value was just set, 2 means the stored value
	 * was loaded at start.
	 */
	static int calibrationState = 0;
	// Geoid heights in centimeters, one per degree of latitude and longitude
	private static final int[][] geoidTable = new int[181][360];
	/**
	 * Restarts this service with command 7; used by the stand-by alarm.
	 */
	private PendingIntent alarmIntent;
	/**
	 * Float.MAX_VALUE in GPS mode.
	 */
	float lastPressure;
	
	private static boolean usingPressure = false;
	
    private final String tag = "ElevationReadingService";
    final double exponent = 0.189970524;
    final double altitudeScale = 44399.07550077;
    final float seaLevelPressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    final float upperPressure = 1700f;
    final float lowerPressure = 226f;
    private final int minSamples = 10;

    /**
     * Float.MAX_VALUE in calibrationValue means no calibration is stored.
     */
    float calibrationValue, pressureCalibration;
    boolean sampling;
    /**
     * Sampling period in milliseconds.
     */
    int rateMs;
    
	LocationFinder gpsListener;
    boolean geoidCorrection;
    
    private SmoothingFilter gpsFilter;
    SmoothingFilter pressureFilter;
    
    LocationController autoCalibrator;
    int autoCalibrationRate;
    
	Handler handler;
	AppPreferences settings;
	int sampleCount;
	
	private ElevationReadingTimerTask pressureTask;
	
	/**
	 * Update status bar notification on each change in elevation
	 * @param altitude in meters
	 */
	private void updateNotification(float altitude) {

		// Both arrays are indexed by the display unit, 0 for meters and 1 for feet.
		String[] altitudeFmt = {" m", " ft"};
		String[] altitudeFmtSpecifier = {"%d", "%d"};
		int altitudePanelUnit = settings.getInt("elevation_display_unit", 0); 
		// The int cast truncates toward zero: 123.9 m shows as "123 m".
		String altitudeString = String.format(altitudeFmtSpecifier[altitudePanelUnit],
				(int) UnitConverter.toDisplayAltitude(altitude, altitudePanelUnit)) + altitudeFmt[altitudePanelUnit];
		
		Intent notificationIntent = new Intent(getApplication().getApplicationContext(), SessionActivity.class);
		notificationIntent.putExtra("openFromNotif", true);
		
		Notification not = new Notification.Builder(this)
       .setContentTitle(getString(R.string.app_name))
       .setContentText(getString(R.string.panel_elevation) + " (" +
    		   (usingPressure?getString(R.string.elevation_sensor_pressure):
    			   getString(R.string.elevation_sensor_gps)) + ") : " + altitudeString)
       .setSmallIcon(R.drawable.ic_launcher)
       .setContentIntent(PendingIntent.getActivity(
    		   getApplication().getApplicationContext(), 0, notificationIntent, 0))
       .setOngoing(true).build();
       
       NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
       // Uses id 0, the same as the recording notification, so it replaces that notification, and
       // onDestroy cancels it.
       nm.notify(0, not);
	}
	
	static boolean isRecording() {
		return state == 2;
	}
	
	/**
	 * Get the difference between WGS84 ellipsoidal height and sea level height
	 * @param latitude WGS84
	 * @param longitude WGS84
	 * @return geoid height
	 */
	static float geoidHeight(float latitude, float longitude) {
		// Out-of-range coordinates are clamped before indexing.
		if (latitude < -90f) latitude = -90f;
		else if (latitude > 90f) latitude = 90f;
		if (longitude < -180f) longitude = -180f;
		else if (longitude > 180f) longitude = 180f;
				
		// Lookup the value using the sign of the latitude and longitude
		// to round to the nearest degree
		return geoidTable[(90-((int) (latitude+Math.signum(latitude)*0.5)))%181]
				[((int) (longitude+Math.signum(longitude)*0.5)+360)%360] / 100f;
	}
	
	final void broadcastAltitude(float altitude)
	{
		Intent intent = new Intent("com.pellevex.altivario.action.ELEVATION_CHANGED");
		// RTS is the raw elapsed time, ATS excludes pauses and WC is wall-clock time; with RTS
		// 100000 and pausedTime 15000, ATS is 85000.
		long timeStampMs = SystemClock.elapsedRealtime();
		intent.putExtra("ALT_CHGD_RTS", timeStampMs);
		intent.putExtra("ALT_CHGD_ATS", timeStampMs - pausedTime);
		intent.putExtra("ALT_CHGD_WC", System.currentTimeMillis());
		// Carries the last smoothed pressure, which this method does not update.
		intent.putExtra("ALT_CHGD_P", lastPressure);
		intent.putExtra("ALT_CHGD_A", altitude);
		// Tells receivers whether pressure mode is active.
		intent.putExtra("REL_WK_LCK", usingPressure);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		sendBroadcast(intent, null);
		updateNotification(altitude);
	}
	
	static boolean isStopped() {
		return state == 0;
	}
	
	static boolean hasSensor() {
		return pressureSensor != null;
	}
	
	static boolean isPressureMode() {
		return usingPressure;
	}
	
	/**
	 * Releases the wake lock if it is held
	 */
	static void releaseWakeLock() {
		// Releasing only when held avoids the exception a release of an unheld lock throws.
		if (wakeLock.isHeld()) wakeLock.release();
	}
	
	/**
	 * Reads the geoid table from the assets; on failure the table is zeroed
	 */
	private void loadGeoidTable() {
		InputStream fis;
		try {
			// Each entry is two bytes read as a big-endian short, the ByteBuffer default, row by
			// row.
			fis = new BufferedInputStream(getAssets().open("egm96-60.dac"));
			byte[] bt = new byte[2];
			for (int i=0; i < 181; i++) {
				for (int j=0; j < 360; j++) {
					fis.read(bt, 0, 2);
					geoidTable[i][j] = ByteBuffer.wrap(bt).getShort();
				}
			}
			fis.close();
		} catch (IOException e) {
			// With a zeroed table, geoidHeight returns 0 and the correction has no effect.
			for (int i=0; i < 181; i++) {
				for (int j=0; j < 360; j++) {
					geoidTable[i][j] = 0;
				}
			}
		}
	}

	
	/**
	 * Acquires the partial wake lock
	 */
	static void acquireWakeLock() {
		wakeLock.acquire();
	}
	
	@Override
	public void onLocation(Location location) {
		// Location altitude is height above the WGS84 ellipsoid.
		float geo = (float) location.getAltitude();
		// remove the factor by which sea level deviates from the reference ellipsoid
		float corrected = geoidCorrection
				? geo - geoidHeight((float) location.getLatitude(), (float) location.getLongitude())
				: geo;
		// Smoothed only after correction, so the filter sees sea-level heights.
		broadcastAltitude(gpsFilter.smooth(corrected));
	}
	
	@Override
	public void onTimeout() {
		// Lets the device sleep once the location finder gives up.
		releaseWakeLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not implementing binding
		return null;
	}

	@Override
	public void onCreate() {
		settings = new AppPreferences(this.getApplicationContext());
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		geoidCorrection = settings.getBoolean("geoid_correction", true);
		// Pressure mode needs both the preference, which defaults to pressure, and a sensor;
		// otherwise GPS is used for the service's lifetime.
		if (settings.getString("elevation_sensor", "pressure").equals("pressure") && pressureSensor != null) {
			usingPressure = true;
			pressureTask = new ElevationReadingTimerTask(this);
			handler  = new Handler();
			autoCalibrator = new LocationController(this);
			pressureFilter = new SmoothingFilter(this, 0.6f);
		} else {
			usingPressure = false;
			gpsListener = new LocationFinder(this, this, this);
			gpsFilter = new SmoothingFilter(this, 0.6f);
		}
		pausedTime = 0;
		loadGeoidTable();
		// Pending intent used by the alarm manager to sample the elevation
		// while in stand-by mode.
		Intent intent = new Intent();
		intent.setClass(this, ElevationReadingService.class);
		intent.putExtra("CDE", 7);
		// FLAG_UPDATE_CURRENT reuses one pending intent, so a later cancel with alarmIntent
		// matches any alarm set with it.
		alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A partial wake lock keeps the CPU running with the screen off.
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "READING_SERVICE");
	}

	@Override
	public void onDestroy() {
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancel the persistent notification.
		mNotificationManager.cancel(0);

        // Tears down whichever sampling path onCreate set up, plus any stand-by alarm.
        releaseWakeLock();
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
        
        if (usingPressure) {
	        pressureTask.stopListening();
	        handler.removeCallbacks(pressureTask);
	        autoCalibrator.deactivate();
	    } else {
	    	gpsListener.stop();
	    }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command, so nothing is done.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		
		// An intent without CDE counts as a start.
		switch (intent.getIntExtra("CDE", 0)) {
		case 4:
			// Stop the automatic calibration
			autoCalibrator.deactivate();
			break;
		case 0:
			// Start, or resume from pause
			if (state == 1) {
				// Example: pausing at 50000 ms and resuming at 65000 ms adds 15000 ms.
				pausedTime += SystemClock.elapsedRealtime() - pauseStart;
				Intent resumeIntent = new Intent("com.pellevex.altivario.action.RESUME");
				LocalBroadcastManager.getInstance(this).sendBroadcast(resumeIntent);
				sendBroadcast(resumeIntent, null);
			} else {
				Intent startIntent = new Intent("com.pellevex.altivario.action.START");
				LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent);
				sendBroadcast(startIntent, null);
			}
			state = 2;
			// Build and show the status bar notification
			Intent notificationIntent = new Intent(getApplication().getApplicationContext(), SessionActivity.class);
			notificationIntent.putExtra("openFromNotif", true);

			Notification not = new Notification.Builder(this)
		       .setContentTitle(getString(R.string.app_name))
		       .setContentText(getString(R.string.recording_altitude) +
		    		   " (" + 
		    		   (usingPressure?getString(R.string.elevation_sensor_pressure):
		    			   getString(R.string.elevation_sensor_gps)) + ")")
		       .setSmallIcon(R.drawable.ic_launcher)
		       .setContentIntent(PendingIntent.getActivity(
		    		   getApplication().getApplicationContext(), 0, notificationIntent, 0))
		       .setOngoing(true).build();
		       
		       NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		       nm.notify(0, not);
			
			// The sampling period defaults to 1000 ms.
			rateMs = intent.getIntExtra("RATE", 1000);
			// Float.MAX_VALUE is the sentinel for "never calibrated".
			calibrationValue = settings.getFloat("elevation_calibration_value", Float.MAX_VALUE);
			if (calibrationValue == Float.MAX_VALUE) {
				calibrationState = 0;
			} else {
				calibrationState = 2;
				pressureCalibration = settings.getFloat("pressure_calibration_value", 1013.25f);
			}
			if (settings.getBoolean("auto_calibration", false) && usingPressure) {
				// The default rate is 7200000 ms, two hours.
				autoCalibrationRate = settings.getInt("auto_calibration_rate", 7200000);
				autoCalibrator.activate();
			}
			if (usingPressure) {
				sampling = true;
				// The first pressure sample runs one period after the start.
				handler.postDelayed(pressureTask, rateMs);
			} else {
				// A rate of 0 becomes 500 ms in GPS mode.
				if (rateMs == 0) rateMs = 500;
				// GPS mode has no pressure, which Float.MAX_VALUE marks.
				lastPressure = Float.MAX_VALUE;
				gpsListener.setMinTime(rateMs);
				gpsListener.setDesiredAccuracy(settings.getInt("gps_accuracy", 10));
				gpsListener.setTimeout(0L);
				gpsListener.setSkipCount(10);
				gpsListener.start(false, settings.getInt("record_update_delta", 2));
			}
			break;
		case 1:
			// Pause
			state = 1;
			// Marks the pause so the resume can add its length to pausedTime.
			pauseStart = SystemClock.elapsedRealtime();
			// Stand-by sampling ends too: its alarm and wake lock.
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
			releaseWakeLock();
			if (usingPressure) {
				pressureTask.cancel();
				handler.removeCallbacks(pressureTask);
				autoCalibrator.deactivate();
			} else {
				gpsListener.stop();
			}
			Intent pauseIntent = new Intent("com.pellevex.altivario.action.PAUSE");
			LocalBroadcastManager.getInstance(this).sendBroadcast(pauseIntent);
			sendBroadcast(pauseIntent, null);
			break;
		case 2:
			// Stop
			state = 0;
			// The next session starts with no pauses.
			pausedTime = 0;
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
			releaseWakeLock();
			if (usingPressure) {
				pressureTask.stopListening();
				handler.removeCallbacks(pressureTask);
				autoCalibrator.deactivate();
			} else {
				gpsListener.stop();
			}
			Intent stopIntent = new Intent("com.pellevex.altivario.action.STOP");
			LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
			sendBroadcast(stopIntent, null);
			break;
		case 5:
			// Switch to the slower stand-by sampling
			if (state == 2) {
				// In pressure mode, handler posts are replaced by a one-shot
				// ELAPSED_REALTIME_WAKEUP alarm, 30 s by default, that wakes the device with
				// command 7. GPS mode uses a 5 s default and holds a wake lock until command 6, 1 or 2.
				if (usingPressure) {
					rateMs = intent.getIntExtra("RATE", 30000);
					sampling = false;
					handler.removeCallbacks(pressureTask);
					((AlarmManager) getSystemService(ALARM_SERVICE))
						.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
								SystemClock.elapsedRealtime() + rateMs, 
								alarmIntent);
				} else {
					rateMs = intent.getIntExtra("RATE", 5000);
					gpsListener.setMinTime(rateMs);
					gpsListener.setDesiredAccuracy(settings.getInt("gps_accuracy", 10));
					gpsListener.setTimeout(0L);
					gpsListener.setSkipCount(0);
					gpsListener.start(false, settings.getInt("record_update_delta", 2));
					acquireWakeLock();
				}
			}
			break;
		case 7:
			// Alarm-triggered sample
			acquireWakeLock();
			// Samples now and re-arms the one-shot alarm, so stand-by samples keep coming every
			// rateMs until command 6, 1 or 2 cancels the alarm.
			handler.post(pressureTask);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + rateMs, alarmIntent);
			break;
		case 3:
			// Calibration
			if (usingPressure) {
				// Float.MAX_VALUE stands for an absent extra; a manual value takes precedence over
				// CAL_ALT_AUTO.
				if (intent.getFloatExtra("CAL_ALT_MAN", Float.MAX_VALUE)
                    != Float.MAX_VALUE) {
					calibrationValue = intent.getFloatExtra("CAL_ALT_MAN", Float.MAX_VALUE);
					calibrationState = 1;
					// Persisted, so the next start loads it and sets calibrationState to 2.
					settings.putFloat("elevation_calibration_value", calibrationValue);
				} else if (intent.getIntExtra("CAL_ALT_AUTO", Integer.MAX_VALUE)
                        != Integer.MAX_VALUE) {
					// The CAL_ALT_AUTO value becomes the auto-calibration rate.
					autoCalibrationRate = intent.getIntExtra("CAL_ALT_AUTO", Integer.MAX_VALUE);
					autoCalibrator.activate();
					autoCalibrator.startLocating();
				}
			}
			break;
		case 6:
			// Change the sampling rate
			if (state == 2) {
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
				rateMs = intent.getIntExtra("RATE", 1000);
				if (usingPressure) {
					sampling = true;
					handler.removeCallbacks(pressureTask);
					handler.postDelayed(pressureTask, rateMs);
				} else {
					gpsListener.setMinTime(rateMs);
					gpsListener.setDesiredAccuracy(settings.getInt("gps_accuracy", 10));
					gpsListener.setTimeout(0L);
					gpsListener.setSkipCount(0);
					gpsListener.start(false, settings.getInt("record_update_delta", 2));
					// Drops the wake lock that GPS stand-by took.
					releaseWakeLock();
				}
			}
			break;
		}

		return Service.START_NOT_STICKY;
    }
}
