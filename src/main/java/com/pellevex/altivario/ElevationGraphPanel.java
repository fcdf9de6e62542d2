/*
 * Graphs each sample's altitude through the HistogramPanel base, with 100 as the initial range and
 * 9 as the panel type. The elevation_display_unit preference is read at construction and updated
 * on change, but it only picks the " m" or " ft" suffix added to the name; the plotted values are
 * never converted.
 */
package com.pellevex.altivario;

import android.content.Context;

/**
 * Plots raw altitude. Only the name follows the unit preference.
 */
public class ElevationGraphPanel extends HistogramPanel {
    private int unit;
    private static final String[] UNIT_SUFFIXES = {" m", " ft"};
    private static final String[] VALUE_FORMATS = {"%d", "%d"};

    public ElevationGraphPanel(Context context, Session session) {
        super(context, session);
        // Stores the context that the name lookups here and in onPreferenceChanged read.
        this.context = context;

        // Defaults to metres when the preference is unset.
        unit = new AppPreferences(this.context).getInt("elevation_display_unit", 0);

        // UNIT_SUFFIXES has two entries, so a unit other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException here.
        this.setName(this.context.getString(R.string.panel_elevation) + UNIT_SUFFIXES[unit]);
    }

    @Override
    protected void onPreferenceChanged(String preference, int value) {
        if(preference.equals("elevation_display_unit")) {
            this.unit = value;

            this.setName(context.getString(R.string.panel_elevation) + UNIT_SUFFIXES[unit]);
        }
    }

    @Override
    protected float getHistogramValue(ElevationSample sample) { return sample.getAltitude(); }

    @Override
    public float getInitialRange() {
        return 100.0f;
    }

    @Override
    int getType() {
        return 9;
    }
}
