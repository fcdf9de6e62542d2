/*
 * Shows a climb rate in one of six display units, chosen by the "climb_rate_display_unit"
 * preference. Incoming samples are queued until the span between the oldest and the newest reaches
 * the window for that unit. The rate over that span is then blended into a running smoothed value,
 * converted, formatted and shown, and the oldest sample is dropped so the window slides. When a
 * checkpoint reading is updated, the slope from the session manager is shown instead.
 */
package com.pellevex.altivario;

import android.content.Context;

import java.util.ArrayList;

public class ClimbRatePanel extends CheckpointPanelView {

    /**
     * All the per-unit arrays here are indexed by unitIndex, so they must keep the same order and
     * length; index 1 is the default unit.
     */
    private static final String[] unitLabels = new String[]{" m/h", " m/s", " ft/min", " ft/s", " knots", " m/min"};
    private static final String[] formats = new String[]{"%.0f", "%.1f", "%.0f", "%.0f", "%.0f", "%.0f"};
    private static final String[] worstCaseValues = new String[]{"-9999", "-99.9", "-999", "-999", "-999", "-999"};
    private static final String[] unitDashes = new String[]{"----", "-----", "----", "----", "----", "----"};
    private static final String[] outOfRangeLabels = new String[]{"<MIN", ">MAX"};

    /**
     * Window lengths in milliseconds, compared against the relative-time span of the queued
     * samples.
     */
    private static final int[] windowsMillis = new int[]{30000, 2000, 5000, 2000, 2000, 5000};

    /**
     * Weight kept from the previous smoothed rate: 0.9 keeps 90% of the old value and lets 10% of
     * the new window rate in.
     */
    private static final float[] smoothingFactors = new float[]{0.9f, 0.7f, 0.9f, 0.7f, 0.7f, 0.7f};

    private int unitIndex;

    private ArrayList<ElevationSample> samples;

    private float smoothedRate;

    public ClimbRatePanel(Context context, Session session) {
        super(context, false, session);

        unitIndex = new AppPreferences(this.context).getInt("climb_rate_display_unit", 1);

        setWorstCaseValue(worstCaseValues[unitIndex]);
        setName(this.context.getString(R.string.panel_climb_rate_short) +
                unitLabels[unitIndex]);

        samples = new ArrayList<ElevationSample>();

        smoothedRate = 0f;

        bindSession(session);
    }

    @Override
    protected void onStart() {

        smoothedRate = 0;
        samples.clear();
        setValue(unitDashes[unitIndex]);
    }

    @Override
    protected void onSample(ElevationSample sample) {

        samples.add(sample);

        String value;
        ElevationSample first = samples.get(0);

        // Example with unit 1: the window is 2000 ms, so samples pile up until one arrives 2000 ms
        // after the first. From then on the head is removed after each reading, and every further
        // sample produces a value.
        if (sample.getRelativeTime() - first.getRelativeTime() >= windowsMillis[unitIndex]) {

            // States below STATE_VALID index outOfRangeLabels directly, so they must be 0 or 1.
            if (sample.getState() < ElevationSample.STATE_VALID) {
                value = outOfRangeLabels[sample.getState()];
            } else {
                // exponential smoothing of the rate measured over the window
                smoothedRate = (1 - smoothingFactors[unitIndex]) * (sample.getAltitude() - first.getAltitude()) /
                        (sample.getRelativeTime() - first.getRelativeTime()) +
                        smoothingFactors[unitIndex] * smoothedRate;

                // Example with factor 0.7 and a previous rate of 0: a 10 m rise over 2000 ms gives
                // 0.3 × 10 / 2000 + 0.7 × 0 = 0.0015 per millisecond before unit conversion.
                value = String.format(formats[unitIndex], UnitConverter.toDisplayRate(smoothedRate, unitIndex));
            }

            setValue(value);

            samples.remove(0);
        }
    }

    @Override
    protected void onPreferenceChanged(String key, int newValue) {
        if (key.equals("climb_rate_display_unit")) {
            unitIndex = newValue;
            setName(this.context.getString(R.string.panel_climb_rate_short) +
                    unitLabels[unitIndex]);
            setPanelValue(worstCaseValues[unitIndex]);

            // Clearing the queue restarts the window, because the new unit may use a different
            // window length; smoothedRate is kept.
            samples.clear();
        }
    }

    @Override
    protected void onReadingUpdated(Checkpoint checkpoint, SessionManager sm) {

        // A slope of Float.MAX_VALUE means none is available, and dashes are shown.
        float rate = sm.slopeAt(sessionId, checkpoint.getStart());

        setValue((rate != Float.MAX_VALUE) ?
                String.format(formats[unitIndex],
                        UnitConverter.toDisplayRate(rate, unitIndex))
                : unitDashes[unitIndex]);
    }

    @Override
    int getType() {
        return 4;
    }
}
