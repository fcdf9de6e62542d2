package com.pellevex.util;

import android.app.Activity;

/**
 * Stand-in for the maker's interstitial ad manager; it shows nothing.
 */
public class InterstitialAdManager {
	public InterstitialAdManager(Activity activity, String name) {
	}

	public void incrementVisits() {
	}

	public void requestAd() {
	}
}
