/*
 * Turns a location fix into a barometric calibration while the controller is active. The fix's
 * altitude, optionally reduced by the geoid height at the fix's latitude and longitude, becomes
 * the service's calibration value, is saved to settings and is shown in a notification. The
 * controller's last fix time is then reset. The wake lock is released whether or not the
 * controller was active.
 */
package com.pellevex.altivario;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.pellevex.util.LocationCallback;

class CalibrationListener implements LocationCallback {
    final LocationController controller;
    final ElevationReadingService service;

    CalibrationListener(LocationController controller, ElevationReadingService service) {
        this.controller = controller;
        this.service = service;
    }

    @Override
    public void onLocation(Location location) {
        if(controller.active) {
            // Indexed by the stored display unit, 0 for metres and 1 for feet, the same index
            // passed to UnitConverter.
            String[] unitsBy = {"m", "ft"};

            int unit = this.controller.service.settings.getInt("elevation_display_unit", 0);

            // Use the GPS altitude as the calibration value
            this.controller.service.calibrationValue = (float) location.getAltitude();

            if (this.controller.service.geoidCorrection) {
                // Apply a WGS -84 to MSL correction
                this.controller.service.calibrationValue -= ElevationReadingService.geoidHeight((float) location.getLatitude(), (float) location.getLongitude());
            }

            // The state is static, so every service instance sees the calibrated state.
            ElevationReadingService.calibrationState = 1;

            this.controller.service.settings.putFloat("elevation_calibration_value", this.controller.service.calibrationValue);

            Notification notif = new Notification.Builder(this.controller.service)
                    .setContentTitle(this.controller.service.getString(R.string.app_name))
                    .setContentText(String.format(this.controller.service.getString(R.string.last_calibration), (int) UnitConverter.toDisplayAltitude(this.controller.service.calibrationValue, unit), unitsBy[unit]))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .getNotification();

            NotificationManager notificationManager = (NotificationManager) this.controller.service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new calibration notification replace the previous one
            // instead of stacking.
            notificationManager.notify(1, notif);

            // Restarts the clock that LocationController.isFixExpired measures against.
            this.controller.lastFixTime = SystemClock.elapsedRealtime();
        }

        // Kept outside the active check so the lock taken in startLocating is released for every
        // delivered fix.
        ElevationReadingService.releaseWakeLock();
    }
}
