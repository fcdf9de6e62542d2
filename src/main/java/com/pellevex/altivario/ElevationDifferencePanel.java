/*
 * Checkpoint panel that shows the elevation gained between a start checkpoint and an end
 * checkpoint, in the display unit read from preferences. When exactly one checkpoint is live, each
 * sample's altitude is paired with the stored elevation at the other checkpoint's start. When a
 * reading is loaded or inserted, the value is recomputed from the two stored elevations. An
 * elevation of Float.MAX_VALUE marks a missing value and shows dashes.
 */
package com.pellevex.altivario;

import android.content.Context;

public class ElevationDifferencePanel extends CheckpointPanelView {
    /**
     * Every array here is indexed by unit: 0 for metres, 1 for feet.
     */
    private static final String[] NO_VALUE_TEXTS = {"----", "-----"};
    private static final String[] WORST_CASE_VALUES = {"9999", "99999"};
    private static final String[] OUT_OF_RANGE_TEXTS = {"<MIN", ">MAX"};
    private static final String[] UNIT_SUFFIXES = {" m", " ft"};
    private static final String[] VALUE_FORMATS = {"%d", "%d"};

    private int unit;


    public ElevationDifferencePanel(Context context, Session session) {
        super(context, true, session);

        this.unit = new AppPreferences(context).getInt("elevation_display_unit", 0);

        this.setWorstCaseValue(WORST_CASE_VALUES[unit]);
        this.setName(context.getString(R.string.panel_elevation_gain_short) + UNIT_SUFFIXES[unit]);

        bindSession(session);
    }

    // Shows the elevation difference, or a placeholder if either value is missing
    private void showRange(float startElevation, float endElevation) {
        // Math.abs catches both the +MAX_VALUE and the -MAX_VALUE sentinel; the converted
        // difference is cast to int, so -0.9 shows as 0.
        if(Math.abs(startElevation) != Float.MAX_VALUE && Math.abs(endElevation) != Float.MAX_VALUE) {
            setValue(String.format(VALUE_FORMATS[unit], (int)(UnitConverter.toDisplayAltitude(endElevation - startElevation, unit))));
        } else {
            setValue(NO_VALUE_TEXTS[unit]);
        }
    }

    @Override
    protected void onSample(ElevationSample sample) {
        // The state itself indexes OUT_OF_RANGE_TEXTS, so states below STATE_VALID must be 0
        // (<MIN) or 1 (>MAX).
        if(sample.getState() < ElevationSample.STATE_VALID) {
            setValue(OUT_OF_RANGE_TEXTS[sample.getState()]);
        } else {
            if(sample.getAltitude() != Float.MAX_VALUE) {
                // A live end with a fixed start makes the incoming sample the end point of the
                // range.
                if(getEndCheckpoint().isLive() && !getStartCheckpoint().isLive()) {
                    float startElevation = database.elevationAt(sessionId, getStartCheckpoint().getStart());
                    showRange(startElevation, sample.getAltitude());
                } else if(!getEndCheckpoint().isLive() && getStartCheckpoint().isLive()){
                    float endElevation = database.elevationAt(sessionId, getEndCheckpoint().getStart());
                    showRange(sample.getAltitude(), endElevation);
                } else {
                    // When both checkpoints are live or both are fixed, the panel shows 0 without
                    // a database lookup.
                    this.setValue("0");
                }
            } else {
                setValue(NO_VALUE_TEXTS[unit]);
            }
        }
    }

    @Override
    protected void onReadingLoaded(Checkpoint checkpoint, SessionManager recorder) {
        float startElevation = recorder.elevationAt(sessionId, getStartCheckpoint().getStart());
        float endElevation = recorder.elevationAt(sessionId, getEndCheckpoint().getStart());

        showRange(startElevation, endElevation);
    }

    @Override
    protected void onPreferenceChanged(String preference, int value) {
        if(preference.equals("elevation_display_unit")) {
            this.unit = value;
            // Re-labels the panel with the suffix for the new unit.
            this.setName(context.getString(R.string.panel_elevation_gain_short) + UNIT_SUFFIXES[unit]);
            this.setPanelValue(WORST_CASE_VALUES[unit]);
        }
    }

    @Override
    protected void onReadingInserted(Checkpoint checkpoint, SessionManager recorder) {
        float startElevation = recorder.elevationAt(sessionId, getStartCheckpoint().getStart());
        float endElevation = recorder.elevationAt(sessionId, getEndCheckpoint().getStart());

        showRange(startElevation, endElevation);
    }

    @Override
    int getType() {
        return 6;
    }
}
