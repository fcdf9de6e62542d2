/*
 * Application subclass that lazily creates a single analytics tracker, configured from
 * R.xml.analytics, and hands back the same instance for the app's lifetime.
 */
package com.pellevex.altivario;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Provides a point of global access to application state.
 */
public class AltiVarioApp extends Application {

  private Tracker analyticsTracker;

  public Tracker getTracker() {
    if(analyticsTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analyticsTracker = analytics.newTracker(R.xml.analytics);
    }
    return analyticsTracker;
  }
}
