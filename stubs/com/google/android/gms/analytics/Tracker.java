package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker; a(Map) stands for sending a hit, and sends nothing.
 */
public class Tracker {
	Tracker() {
	}

	public void a(Map<String, String> hit) {
	}
}
