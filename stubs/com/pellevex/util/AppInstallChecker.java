package com.pellevex.util;

import android.content.Context;

/**
 * Stand-in for the maker's check for the ad-free companion app. The companion cannot be
 * detected here, so the answer is always no.
 */
public class AppInstallChecker {
	public static boolean isAdFreeInstalled(Context context) {
		return false;
	}
}
