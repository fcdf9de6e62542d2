/*
 * When the locator gives up without a fix, releases the wake lock taken in
 * LocationController.startLocating and leaves the calibration value unchanged.
 */
package com.pellevex.altivario;

class CalibrationTimeoutListener implements com.pellevex.util.TimeoutListener {
    final LocationController controller;
    final ElevationReadingService service;

    CalibrationTimeoutListener(LocationController controller, ElevationReadingService service) {
        this.controller = controller;
        this.service = service;
    }

    @Override
    public void onTimeout() {
        ElevationReadingService.releaseWakeLock();
    }
}
