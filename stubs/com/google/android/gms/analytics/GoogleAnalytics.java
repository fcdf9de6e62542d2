package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's entry point; the trackers it makes send nothing.
 */
public class GoogleAnalytics {
	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * The tracker configured by the given XML resource, which is not read here.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
