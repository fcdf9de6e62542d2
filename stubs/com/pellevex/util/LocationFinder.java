package com.pellevex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's GPS location finder, on Android's LocationManager (GPS provider).
 * start() requests updates; of the fixes that come, the first skipCount are skipped, and of the
 * rest those whose accuracy is within the desired accuracy (any, when that is 0 or less) are
 * passed on to the LocationCallback. When asked for a single fix, it stops after passing one
 * on. With a timeout above 0, if no fix was passed on within that time from start(), it stops
 * and tells the TimeoutListener. stop() removes the updates and the timeout.
 */
public class LocationFinder {
	private final LocationManager locationManager;
	private final LocationCallback callback;
	private final TimeoutListener timeoutListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FixListener fixListener = new FixListener();
	private final TimeoutRunnable timeoutRunnable = new TimeoutRunnable();

	private long minTime = 0;
	private float desiredAccuracy = 0;
	private long timeout = 0;
	private int skipCount = 0;
	private boolean singleFix = false;
	private int skipped = 0;

	public LocationFinder(Context context, LocationCallback callback, TimeoutListener timeoutListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callback = callback;
		this.timeoutListener = timeoutListener;
	}

	/**
	 * Minimum time between updates, in milliseconds.
	 */
	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	/**
	 * Largest accepted accuracy radius, in metres; 0 or less accepts any fix.
	 */
	public void setDesiredAccuracy(float desiredAccuracy) {
		this.desiredAccuracy = desiredAccuracy;
	}

	/**
	 * Time allowed for the first fix, in milliseconds; 0 means none.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Number of fixes dropped after start() before any is passed on.
	 */
	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	/**
	 * Starts over, dropping any request made before.
	 */
	public void start(boolean singleFix, float minDistance) {
		stop();

		this.singleFix = singleFix;
		skipped = 0;

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, fixListener, Looper.getMainLooper());

		if (timeout > 0) {
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	public void stop() {
		locationManager.removeUpdates(fixListener);
		handler.removeCallbacks(timeoutRunnable);
	}

	private void onFix(Location location) {
		if (skipped < skipCount) {
			skipped += 1;
			return;
		}

		if (desiredAccuracy > 0 && location.getAccuracy() > desiredAccuracy) {
			return;
		}

		handler.removeCallbacks(timeoutRunnable);

		if (singleFix) {
			stop();
		}

		callback.onLocation(location);
	}

	private class FixListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private class TimeoutRunnable implements Runnable {
		@Override
		public void run() {
			stop();
			timeoutListener.onTimeout();
		}
	}
}
