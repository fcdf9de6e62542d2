/*
 * Shows a session's history as a histogram. On creation and on refresh it replays every stored
 * sample of the session from the database into the histogram view. Live samples are then added
 * only when both altitude and time have moved far enough from the last recorded sample. The
 * plotted value and initial range come from getHistogramValue and getInitialRange, which return
 * zero here.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class HistogramPanel extends BasePanel {

    private AppPreferences prefs;

    private ElevationSample lastRecord;
    private AdjustableHistogramView histogramView;


    public HistogramPanel(Context context, Session session) {
        super(context, session);

        prefs = new AppPreferences(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.histogram_panel_view, this);

        //find the histo
        histogramView = (AdjustableHistogramView) findViewById(R.id.histogram_panel_histo);
        loadHistory(session);

        bindSession(session);
    }

    void loadHistory(Session session) {
        // firstSample starts a walk over the session's samples, and nextSample(false) continues it
        // until it returns null.
        ElevationSample sample = database.firstSample(session.getId(), false);

        lastRecord = null;

        if (sample != null) {
            histogramView.start(sample.getAbsoluteTime(), getHistogramValue(sample), getInitialRange(),
                    prefs.getFloat("record_update_rate", 30000f));
            lastRecord = sample;

            while ((sample = database.nextSample(false)) != null) {
                histogramView.addSample(sample.getAbsoluteTime(),getHistogramValue(sample));
                lastRecord = sample;
            }
        } else {
            // With no stored samples the view starts at time 0 with value and range 0. lastRecord
            // stays null, so the first live sample restarts the view in onElevation.
            histogramView.start(0L, 0f, 0f, prefs.getFloat("record_update_rate", 30000f));
        }

        histogramView.invalidate();

        //reset the iterator regardless of the result
        database.nextSample(true);
    }

    protected float getHistogramValue(ElevationSample sample) {return 0f;}

    @Override
    protected void refresh() {
        loadHistory(session);
    }

    @Override
    protected void onUnitChanged(String key, int newValue) {
        // Unit changes are handled the same way as any other preference change.
        onPreferenceChanged(key, newValue);
    }

    @Override
    protected void onStop() {}

    @Override
    protected void onElevation(ElevationSample sample) {

        float recvdValue = getHistogramValue(sample);

        if (lastRecord == null) {
            histogramView.start(sample.getAbsoluteTime(), getHistogramValue(sample), getInitialRange(),
                    prefs.getFloat("record_update_rate", 30000f));
            lastRecord = sample;
        } else {
            // Both thresholds must be passed. With the defaults of 2.0 and 30000, a 3 m change
            // after 20 s is skipped, while the same change after 30 s is added. The change is
            // measured on altitude even though getHistogramValue supplies the plotted value.
            if (Math.abs(sample.getAltitude() - lastRecord.getAltitude()) >
                    prefs.getFloat("record_update_delta", 2.0f) &&
                    Math.abs(sample.getRelativeTime() - lastRecord.getRelativeTime()) >=
                            prefs.getFloat("record_update_rate", 30000f)) {

                histogramView.addSample(sample.getAbsoluteTime(), recvdValue);
                lastRecord = sample;
            }
        }

        histogramView.invalidate();
    }

    public float getInitialRange() {
        return 0f;
    }

    boolean getZoomMode() {
        return AdjustableHistogramView.getZoomMode();
    }
}
