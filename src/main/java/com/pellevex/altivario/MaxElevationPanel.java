/*
 * Shows the highest elevation of a session between the start and end checkpoints, in metres or
 * feet. Live samples replace the stored maximum only when higher and then show it. When readings
 * are loaded or inserted, the maximum over the checkpoint span is fetched from the session manager
 * and replaces the stored value. onStart resets the maximum so the next valid sample becomes it.
 */
package com.pellevex.altivario;

import android.content.Context;

public class MaxElevationPanel extends CheckpointPanelView {

    private static final String[] unitSuffixes = new String[]{" m", " ft"};
    private static final String[] formats = new String[]{"%d", "%d"};
    private static final String[] worstCaseValues = new String[]{"9999", "99999"};
    private static final String[] dashes = new String[]{"----", "-----"};

    private static final String[] outOfRangeLabels = new String[]{"<MIN", ">MAX"};

    private int unitIndex;

    private float maxValue;

    public MaxElevationPanel(Context context, Session session) {
        super(context, true, session);
        unitIndex = new AppPreferences(context).getInt("elevation_display_unit", 0);
        setWorstCaseValue(worstCaseValues[unitIndex]);
        setName(context.getString(R.string.panel_max_elevation_short) + unitSuffixes[unitIndex]);

        bindSession(session);
    }

    @Override
    protected void onStart() {
        // -Float.MAX_VALUE is below any finite altitude, so the first valid sample always passes
        // the comparison.
        maxValue = -Float.MAX_VALUE;
    }

    @Override
    protected void onSample(ElevationSample sample) {

        // An invalid state shows its label but leaves maxValue untouched, so the next valid sample
        // is still compared against the old maximum.
        if (sample.getState() < ElevationSample.STATE_VALID) {
            setValue(outOfRangeLabels[sample.getState()]);
        } else if (sample.getAltitude() > maxValue) {
            maxValue = sample.getAltitude();
            // Float.MAX_VALUE marks a missing altitude and is shown as dashes.
            String value = (sample.getAltitude() != Float.MAX_VALUE) ?
                    String.format(formats[unitIndex],
                            (int) UnitConverter.toDisplayAltitude(maxValue, unitIndex))
                    : dashes[unitIndex];

            setValue(value);
        }
    }

    @Override
    protected void onPreferenceChanged(String key, int newValue) {
        if (key.equals("elevation_display_unit")) {
            unitIndex = newValue;
            setName(context.getString(R.string.panel_max_elevation_short) + unitSuffixes[unitIndex]);
            // The worst-case placeholder is shown until the next reading, since the current text
            // is in the old unit.
            setPanelValue(worstCaseValues[unitIndex]);
        }
    }

    @Override
    protected void onReadingLoaded(Checkpoint checkpoint, SessionManager sm) {

        float elevation = sm.maxElevation(sessionId, getStartCheckpoint().getStart(), getEndCheckpoint().getStart());
        String value;

        // The absolute value catches both +Float.MAX_VALUE and -Float.MAX_VALUE as "no data".
        // Dashes are then shown and maxValue is left as it was.
        if (Math.abs(elevation) != Float.MAX_VALUE) {
            value = String.format(formats[unitIndex], (int) UnitConverter.toDisplayAltitude(elevation, unitIndex));
            maxValue = elevation;
        } else {
            value = dashes[unitIndex];
        }

        setValue(value);
    }

    @Override
    protected void onReadingInserted(Checkpoint checkpoint, SessionManager sm) {
        // Same query and formatting as onReadingLoaded, rerun when a reading is inserted into the
        // span.
        float elevation = sm.maxElevation(sessionId, getStartCheckpoint().getStart(), getEndCheckpoint().getStart());
        String value;

        if (Math.abs(elevation) != Float.MAX_VALUE) {
            value = String.format(formats[unitIndex], (int) UnitConverter.toDisplayAltitude(elevation, unitIndex));
            maxValue = elevation;
        } else {
            value = dashes[unitIndex];
        }

        setValue(value);
    }

    @Override
    int getType() {
        return 2;
    }
}
