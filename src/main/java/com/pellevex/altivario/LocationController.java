/*
 * Drives GPS calibration. startLocating acquires the wake lock and starts a LocationFinder whose
 * fix and timeout callbacks release it. The active flag and lastFixTime decide, through
 * isFixExpired, when a new fix is due.
 */
package com.pellevex.altivario;

import android.os.SystemClock;

import com.pellevex.util.LocationFinder;

class LocationController {
    long lastFixTime;
    boolean active;
    private LocationFinder locator;
    final ElevationReadingService service;

    public LocationController(ElevationReadingService service) {
        super();

        this.service = service;
        active = false;
        this.locator = new LocationFinder(service, new CalibrationListener(this, service), new CalibrationTimeoutListener(this, service));
    }

    final boolean isFixExpired() {
        // True only while active and after more than autoCalibrationRate milliseconds have passed
        // since the last fix or activation.
        return (SystemClock.elapsedRealtime() - lastFixTime) > service.autoCalibrationRate && active;
    }

    final void startLocating() {
        ElevationReadingService.acquireWakeLock();

        lastFixTime = SystemClock.elapsedRealtime();

        this.locator.setMinTime(500);
        this.locator.setDesiredAccuracy(service.settings.getInt("gps_accuracy", 10));
        this.locator.setTimeout(300000); //5 minutes
        this.locator.setSkipCount(120);

        this.locator.start(true, 0.0f);
    }

    final void activate() {
        lastFixTime = SystemClock.elapsedRealtime();
        active = true;
    }

    final void deactivate() {
        active = false;
        this.locator.stop();
    }
}
