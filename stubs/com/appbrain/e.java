package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point, which shows nothing here: a(Context) stands for the
 * SDK's start, and a() gives the Interstitial that a(Context) would show.
 */
public class e {
	public static void a(Context context) {
	}

	public static Interstitial a() {
		return new Interstitial();
	}
}
