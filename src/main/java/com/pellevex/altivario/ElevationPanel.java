/*
 * Checkpoint panel that shows a single elevation in the preferred display unit. It shows each live
 * sample as it arrives, and, when a reading is updated, the stored elevation at the checkpoint's
 * start. A change of unit re-labels the panel.
 */
package com.pellevex.altivario;

import android.content.Context;

public class ElevationPanel extends CheckpointPanelView {
    /**
     * Every array here is indexed by unit: 0 for metres, 1 for feet.
     */
    private static final String[] NO_VALUE_TEXTS = {"----", "-----"};
    private static final String[] WORST_CASE_VALUES = {"9999", "99999"};
    private static final String[] OUT_OF_RANGE_TEXTS = {"<MIN", ">MAX"};
    private static final String[] UNIT_SUFFIXES = {" m", " ft"};
    private static final String[] VALUE_FORMATS = {"%d", "%d"};

    private int unit;

    public ElevationPanel(Context context, Session session) {
        super(context, false, session);

        unit = new AppPreferences(this.context).getInt("elevation_display_unit", 0);

        this.setWorstCaseValue(WORST_CASE_VALUES[unit]);
        this.setName(this.context.getString(R.string.panel_elevation) + UNIT_SUFFIXES[unit]);

        bindSession(session);
    }

    @Override
    protected void onSample(ElevationSample sample) {
        // Out-of-range states show <MIN or >MAX, and a missing altitude (Float.MAX_VALUE) dashes.
        // Otherwise the altitude is converted and truncated toward zero.
        this.setValue(sample.getState() < ElevationSample.STATE_VALID ? OUT_OF_RANGE_TEXTS[sample.getState()] : sample.getAltitude() == Float.MAX_VALUE ? NO_VALUE_TEXTS[unit] : String.format(VALUE_FORMATS[unit],(int) (UnitConverter.toDisplayAltitude(sample.getAltitude(),unit))));
    }

    @Override
    protected void onPreferenceChanged(String preference, int value) {
        // Only the display unit preference matters here; other keys are ignored.
        if(preference.equals("elevation_display_unit")) {
            this.unit = value;

            this.setName(context.getString(R.string.panel_elevation) + UNIT_SUFFIXES[unit]);
            this.setPanelValue(WORST_CASE_VALUES[unit]);
        }
    }

    @Override
    protected void onReadingUpdated(Checkpoint checkpoint, SessionManager recorder) {
        // A lookup result of Float.MAX_VALUE means no stored elevation and shows dashes.
        float altitude = recorder.elevationAt(sessionId, checkpoint.getStart());

        setValue(altitude != Float.MAX_VALUE ? String.format(VALUE_FORMATS[unit], (int)(UnitConverter.toDisplayAltitude(altitude, unit))) : NO_VALUE_TEXTS[unit] );
    }

    @Override
    int getType() {
        return 0;
    }
}
