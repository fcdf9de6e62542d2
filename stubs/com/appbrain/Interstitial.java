package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial, returned by e.a(); a(Context) would show it, and
 * shows nothing here.
 */
public class Interstitial {
	Interstitial() {
	}

	public void a(Context context) {
	}
}
