/*
 * Takes one pressure reading per scheduled run and turns it into an altitude broadcast through the
 * owning service. Each run re-registers this object on the pressure sensor at the fastest rate,
 * reschedules itself while the service is sampling, and starts locating when the auto-calibrator's
 * fix has expired. The first in-range value is smoothed, converted to altitude from a power of the
 * pressure ratio, broadcast, and then the listener is removed. The task reads and writes several
 * service fields, including the static calibration state.
 */
package com.pellevex.altivario;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

class ElevationReadingTimerTask implements SensorEventListener, Runnable {
    private final String tag = "ElevationReadingTimerTask";
    final ElevationReadingService service;

    ElevationReadingTimerTask(ElevationReadingService elevationReadingService) {
        service = elevationReadingService;
    }

    void stopListening() {
        service.sensorManager.unregisterListener(this);
    }

    void cancel() {
        service.sensorManager.unregisterListener(this);
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        float p = sensorEvent.values[0];
        // sampleCount counts consecutive rejected values; it is reset on a valid value and when
        // giving up.
        service.sampleCount++;

        if (p >= service.lowerPressure && p <= service.upperPressure) {
            //the value lies within the accepted pressure range, it is valid
            service.lastPressure = service.pressureFilter.smooth(p);
            service.sampleCount = 0;

            float alt;

            // State 0 uses sea-level pressure. State 1 takes this reading as the reference
            // pressure and moves to 2. State 2 reuses that reference: when lastPressure equals
            // pressureCalibration the ratio is 1, and alt reduces to calibrationValue.
            if (ElevationReadingService.calibrationState == 0) {
                alt = (float)(service.altitudeScale * (1.0-Math.pow(service.lastPressure/service.seaLevelPressure, service.exponent)));
            } else if (ElevationReadingService.calibrationState == 1) {
                //this is the first read since calibration...
                //record the calibration value and compute relative
                service.pressureCalibration = service.lastPressure;
                ElevationReadingService.calibrationState = 2;
                service.settings.putFloat("pressure_calibration_value", service.pressureCalibration);
                alt = (float)(service.altitudeScale * (1.0-Math.pow(service.lastPressure /service.pressureCalibration, service.exponent)*(1.0-service.calibrationValue/service.altitudeScale)));

            } else {
                alt = (float)(service.altitudeScale * (1.0-Math.pow(service.lastPressure /service.pressureCalibration, service.exponent)*(1.0-service.calibrationValue/service.altitudeScale)));
            }

            service.broadcastAltitude(alt);
            // Removing the listener after one valid value limits each run to a single broadcast.
            service.sensorManager.unregisterListener(this);

        } else {
            // The value is not valid. Give up after too many attempts
            if (service.sampleCount > 10) {
                Log.e(tag, "no valid sample after max attempts");
                service.sensorManager.unregisterListener(this);
                service.sampleCount = 0;
            }
        }
    }

    @Override
    public void run() {
        // Unregistering first clears any listener left from a previous run that never got a valid
        // value.
        service.sensorManager.unregisterListener(this);
        service.sensorManager.registerListener(this, ElevationReadingService.pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);

        if (service.sampling) service.handler.postDelayed(this, service.rateMs);
        if (service.autoCalibrator.isFixExpired()) service.autoCalibrator.startLocating();
    }
}
