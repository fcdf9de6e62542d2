/*
 * Exponential smoothing: returns smoothing*value + (1-smoothing) times the previous raw input, and
 * the raw value on the first call. With smoothing 0.5, inputs 10 then 20 give 10 then 15.
 */
package com.pellevex.altivario;

class SmoothingFilter {
    private float lastValue;
    private float smoothing;
    final ElevationReadingService service;

    SmoothingFilter(ElevationReadingService service, float smoothing) {
        this.service = service;
        lastValue = -Float.MAX_VALUE;
        this.smoothing = smoothing;
    }

    float smooth(float value) {
        float result;

        result = lastValue != -Float.MAX_VALUE ? (smoothing * value) + (1.0f - smoothing) * lastValue : value;

        lastValue = value;

        return result;
    }
}
