package com.pellevex.util;

import android.location.Location;

/**
 * Stand-in for the maker's location callback: told each fix a LocationFinder passes on.
 */
public interface LocationCallback {
	void onLocation(Location location);
}
