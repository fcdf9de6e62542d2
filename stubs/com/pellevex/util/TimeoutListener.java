package com.pellevex.util;

/**
 * Stand-in for the maker's timeout callback: told when a LocationFinder got no fix in time.
 */
public interface TimeoutListener {
	void onTimeout();
}
