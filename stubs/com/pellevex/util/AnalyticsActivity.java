package com.pellevex.util;

import android.app.Activity;

/**
 * Stand-in for the maker's base of the app's activities; the app calls none of its own
 * members, so it is a plain Activity.
 */
public class AnalyticsActivity extends Activity {
}
