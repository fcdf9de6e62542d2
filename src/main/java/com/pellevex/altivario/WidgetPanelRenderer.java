/*
 * Draws one home-screen widget panel into RemoteViews; widgetType, fixed at construction, selects
 * the reading: 0 elevation, 1 pressure, 2 max, 3 min, 4 climb rate, 5 gain since start, 6
 * cumulative gain, 7 cumulative loss. handleIntent routes broadcasts: START loads session records
 * through startTracking, STOP blanks the value, and elevation or unit intents go through
 * updatePanel to the per-type method. Each update method treats only ELEVATION_CHANGED as a
 * reading; any other action stores the unit and rewrites the title. resizeText caches a fitted
 * text size for buildRemoteViews.
 */
package com.pellevex.altivario;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.ArrayList;

@TargetApi (16)
public class WidgetPanelRenderer
{
    // Indexed by elevationUnit (0 metres, 1 feet), like maxValues, minValues, elevationUnits and
    // elevationFormats; shown when a sample's altitude is Float.MAX_VALUE.
    private static final String[] placeholders = { "----",
            "-----"
    };

    // Widest positive text per elevation unit, used by resizeText to fit types 0, 2 and 3.
    private static final String[] maxValues = { "9999",
            "99999"
    };

    // With a minus sign, one character wider, used to fit the gain and loss panels 5 to 7.
    private static final String[] minValues = { "-9999",
            "-99999"
    };

    // Indexed by the sample state whenever it is below STATE_VALID, so it needs one entry for each
    // such state.
    private static final String[] outOfRangeLabels = { "<MIN",
            ">MAX"
    };

    //Elevation panel configuration
    private static final String[] elevationUnits = { " m",
        " ft"
    };

    // Both formats take an int, so altitudes are truncated toward zero after conversion.
    private static final String[] elevationFormats = { "%d",
        "%d"
    };

    private static final String[] dashedValues = { "----.--",
        "--.--"
    };

    //Pressure panel configuration
    private static final String[] pressureSamples = { "2000.00",
        "99.99",
        "2000.00"
    };

    // Pressure arrays are indexed by pressure unit, 0 hPa, 1 inHg and 2 mmHg; pressureSamples holds the
    // widest text used for sizing.
    private static final String[] pressureUnits = { " hPa",
        " inHg",
        " mmHg"
    };

    // All pressure units show two decimals; 1013.25 hPa becomes 29.92 with unit 1 and 760.00 with
    // unit 2.
    private static final String[] pressureFormats = { "%.2f",
        "%.2f",
        "%.2f"
    };

    //Climb rate panel configuration
    private static final String[] climbRatePlaceholders = { "----",
        "-----",
        "----",
        "----",
        "----",
        "----"
    };

    // Climb rate arrays all have six entries and are indexed by climbRateUnit, which must stay
    // within 0..5.
    private static final String[] climbRateSamples = { "-9999",
        "-99.9",
        "-999",
        "-999",
        "-999",
        "-999"
    };

    private static final String[] climbRateUnits = { " m/h",
        " m/s",
        " ft/min",
        " ft/s",
        " knots",
        " m/min"
    };

    private static final String[] climbRateFormats = { "%.0f",
        "%.1f",
        "%.0f",
        "%.0f",
        "%.0f",
        "%.0f"
    };

    // Minimum span of relative time, in ms, that the buffered readings must cover before a rate is
    // shown; 30 s for m/h, 2 s for m/s.
    private static final int[] climbRateWindowsMs = { 30000,
        2000,
        5000,
        2000,
        2000,
        5000
    };

    // Weight of the previous average in the exponential smoothing; the new window rate gets one
    // minus this.
    private static final float[] climbRateSmoothing = {
        0.9f,  //Heavy smoothing
        0.7f,  //Medium smoothing
        0.9f,  //Heavy smoothing
        0.7f,  //Medium smoothing
        0.7f,  //Medium smoothing
        0.7f   //Medium smoothing
    };

    // Selects the reading shown; cases 0 to 7 are handled, other values get no reading or title.
    private int widgetType;
    // Pixel size from the last resizeText, or -1 until then; buildRemoteViews applies it only when
    // known.
    private int textSize;

    private AppPreferences preferences;

    //Fields for tracking cumulative gain as we go
    private SessionManager tracker;
    // Seeded by startTracking from the session, then raised by updateMaxElevation or lowered by
    // updateMinElevation as valid samples arrive.
    private float minElevation;
    private float maxElevation;
    // Read with elevationAt(..., 0) by startTracking; Float.MAX_VALUE here makes the
    // gain-since-start panel show dashes.
    private float startElevation;
    // Read from the record_update_delta preference (default 2.0); twice this value is passed to
    // the cumulative gain and loss queries.
    private float recordUpdateDelta;

    //Fields for climb rate computation
    private float climbRateAverage;
    // Readings still inside the climb-rate window, oldest first; created by startTracking, so that
    // must run before a climb-rate panel gets a reading.
    private ArrayList<ElevationSample> recentReadings;

    //Configuration settings
    private int elevationUnit;
    // The unit fields stay 0 until a non-elevation action passes a unit to the matching update
    // method.
    private int pressureUnit;
    private int climbRateUnit;

    WidgetPanelRenderer (Context context, int widgetType)
    {
        this.widgetType = widgetType;
        this.textSize = -1; //Initially not known

        this.preferences = new AppPreferences (context);
    }

    // Binary search over float sizes 1 to 2000 for the largest size whose sample width is below
    // panelWidth and whose ascent above the baseline is below panelHeight. The range halves until
    // under 1 wide, about 11 passes, and the truncated lower bound is returned, so 1 comes back
    // when nothing fits.
    private int measureTextSize (int panelWidth, int panelHeight, String sample)
    {
        final Paint paint = new Paint();
        float lowerBound = 1f, upperBound = 2000f, c;
        final Rect bounds = new Rect();

        //Binary search for the largest text size that fits
        do
        {   c = (lowerBound + upperBound) / 2;
            paint.setTextSize (c);
            paint.getTextBounds (sample, 0, sample.length(), bounds);

            // top is negative, so its negation is the height above the baseline.
            if (paint.measureText (sample) < panelWidth && -paint.getFontMetricsInt().top < panelHeight)
                lowerBound = (lowerBound + upperBound) / 2;
            else
                upperBound = (lowerBound + upperBound) / 2;
        }
        while (Math.abs (upperBound - lowerBound) > 1);

        return (int) lowerBound;
    }

    int getWidgetType()
    {
        return widgetType;
    }

    RemoteViews buildRemoteViews (Context context)
    {
        final RemoteViews views = new RemoteViews (context.getPackageName(), R.layout.appwidget_simple);

        // Reapplies the size found by the last resizeText; before any resize the layout's own size
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.textSize != -1)
            views.setTextViewTextSize (R.id.text_panel_value, TypedValue.COMPLEX_UNIT_PX, this.textSize); //Set the last-known workable text size

        // Every case passes the UNIT_CHANGED action, so the update methods only load the unit from
        // preferences and set the title; the null sample is never read.
        switch (widgetType)
        {
            case 0: //Elevation
                updatePanel (context, views, "com.pellevex.altivario.action.UNIT_CHANGED", null, preferences.getInt ("elevation_display_unit", 0));
                break;

            case 1: //Pressure
                updatePanel (context, views, "com.pellevex.altivario.action.UNIT_CHANGED", null, preferences.getInt ("pressure_display_unit", 0));
                break;

            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                updatePanel (context, views, "com.pellevex.altivario.action.UNIT_CHANGED", null, preferences.getInt ("elevation_display_unit", 0));
                break;

            case 4: //Climb rate
                // Climb rate defaults to unit 1, m/s, while the other readings default to unit 0.
                updatePanel (context, views, "com.pellevex.altivario.action.UNIT_CHANGED", null, preferences.getInt ("climb_rate_display_unit", 1));
                break;

            default: break;
        }

        return views;
    }

    void startTracking (Context context, RemoteViews views)
    {   this.climbRateAverage = 0; //This one is still unknown...

        this.recentReadings = new ArrayList<ElevationSample>();

        //We need to keep track of cumulative gain ourselves, so need to get the starting elevation
        this.tracker = new SessionManager (context);
        // All three values are queried for the current session over the range 0 to Long.MAX_VALUE.
        this.maxElevation = this.tracker.maxElevation (this.tracker.getCurrentSessionId(), 0, Long.MAX_VALUE);
        this.minElevation = this.tracker.minElevation (this.tracker.getCurrentSessionId(), 0, Long.MAX_VALUE);
        this.startElevation = this.tracker.elevationAt (this.tracker.getCurrentSessionId(), 0);

        //Get the delta we should be watching to see if max/min elevation has gone up or down
        this.recordUpdateDelta = preferences.getFloat ("record_update_delta", 2.0f);

        views.setTextViewText (R.id.text_panel_value, "----"); //Clear any previous stale reading
    }

    void resizeText (Context context, RemoteViews views, int width, int height)
    {   //Find max text size that will fit below the panel title
        // Title text size plus margins, in pixels, is taken off the height so the value fits below
        // the title.
        int remainingTextSize = (int) ( context.getResources().getDimension (R.dimen.panel_widget_title_text_size) +
                context.getResources().getDimension (R.dimen.panel_widget_margins));

        // The sample chosen depends on the unit fields, so units should be loaded, for example by
        // buildRemoteViews, before resizing.
        switch (widgetType)
        {
            case 0:
            case 2:
            case 3:
                textSize = measureTextSize ( width, height - remainingTextSize, maxValues[elevationUnit] );
                break;

            case 5:
            case 6:
            case 7:
                textSize = measureTextSize ( width, height - remainingTextSize, minValues[elevationUnit] );
                break;

            case 1:
                textSize = measureTextSize ( width, height - remainingTextSize, pressureSamples[pressureUnit] );
                break;

            case 4:
                textSize = measureTextSize ( width, height - remainingTextSize, climbRateSamples[climbRateUnit] );
                break;

            default: break;
        }

        // Stored in textSize as well, so later buildRemoteViews calls reuse it.
        views.setTextViewTextSize (R.id.text_panel_value, TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    void handleIntent (Context context, RemoteViews views, Intent intent, String action)
    {   if (intent == null) return;

        // Both actions carry the same sample extras; missing extras default to 0.
        if (intent.getAction().equals ("com.pellevex.altivario.action.ELEVATION_CHANGED") || intent.getAction().equals ("com.pellevex.altivario.action.UNIT_CHANGED"))
        {   long relativeTime = intent.getLongExtra ("ALT_CHGD_RTS", 0);
            long absoluteTime = intent.getLongExtra ("ALT_CHGD_ATS", 0);
            long wallClock = intent.getLongExtra ("ALT_CHGD_WC", 0);
            float pressure = intent.getFloatExtra ("ALT_CHGD_P", 0f);
            float altitude = intent.getFloatExtra ("ALT_CHGD_A", 0f);

            ElevationSample elevationSample = new ElevationSample (relativeTime, absoluteTime, wallClock, pressure, altitude);
            // The branch inside each update method is chosen by the action argument, not by the
            // intent's own action; UNIT_CHGD defaults to 0 and is ignored for readings.
            updatePanel (context, views, action, elevationSample, intent.getIntExtra ("UNIT_CHGD", 0) );
        }
        else if (intent.getAction().equals ("com.pellevex.altivario.action.START"))
        {   startTracking (context, views);
        }
        else if (intent.getAction().equals ("com.pellevex.altivario.action.STOP"))
        {   clearPanel (context, views);
        }
    }

    void updatePanel (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {
        switch (widgetType)
        {
            case 0:
                updateElevation (context, views, action, elevationSample, unit);
                break;

            case 1:
                updatePressure (context, views, action, elevationSample, unit);
                break;

            case 2:
                updateMaxElevation (context, views, action, elevationSample, unit);
                break;

            case 3:
                updateMinElevation (context, views, action, elevationSample, unit);
                break;

            case 4:
                updateClimbRate (context, views, action, elevationSample, unit);
                break;

            case 5:
                updateGainSinceStart (context, views, action, elevationSample, unit);
                break;

            case 6:
                updateCumulativeGain (context, views, action, elevationSample, unit);
                break;

            case 7:
                updateCumulativeLoss (context, views, action, elevationSample, unit);
                break;

            default: break;
        }
    }

    // Only the value text is blanked; records, readings and the title are kept until the next
    // startTracking.
    void clearPanel (Context context, RemoteViews views)
    {
        views.setTextViewText (R.id.text_panel_value, "----"); //Clear any previous stale reading
    }

    // A valid sample shows its altitude converted and truncated: 1234.9 m gives 1234 in metres and
    // 4051 in feet (1234.9 × 3.2808 ≈ 4051.46).
    void updateElevation (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   views.setTextViewText (R.id.text_panel_value, elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] :
                    elevationSample.getAltitude() == Float.MAX_VALUE ? placeholders[this.elevationUnit] :
                    String.format ( elevationFormats[this.elevationUnit], (int) UnitConverter.toDisplayAltitude (elevationSample.getAltitude(), this.elevationUnit) ) );
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_elevation) + elevationUnits[this.elevationUnit]);
        }
    }

    void updateMaxElevation (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   CharSequence recordString;

            if (elevationSample.getState() < ElevationSample.STATE_VALID)
                recordString = outOfRangeLabels[elevationSample.getState()];
            else
            {   float altitude = elevationSample.getAltitude();
                // Only a higher valid altitude raises the record; with 1500 stored, 1520 shows
                // 1520 and a later 1490 still shows 1520.
                if (altitude > maxElevation)
                    maxElevation = altitude;
                recordString = String.format ( elevationFormats[this.elevationUnit], (int) UnitConverter.toDisplayAltitude (maxElevation, this.elevationUnit) );
            }

            views.setTextViewText (R.id.text_panel_value, recordString);
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_max_elevation_short) + elevationUnits[this.elevationUnit]);
        }
    }

    void updateMinElevation (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   CharSequence recordString;

            if (elevationSample.getState() < ElevationSample.STATE_VALID)
                recordString = outOfRangeLabels[elevationSample.getState()];
            else
            {   float altitude = elevationSample.getAltitude();
                // Mirror of the maximum: only a lower altitude replaces the stored minimum.
                if (altitude < minElevation)
                    minElevation = altitude;
                recordString = String.format ( elevationFormats[this.elevationUnit], (int) UnitConverter.toDisplayAltitude (minElevation, this.elevationUnit) );
            }

            views.setTextViewText (R.id.text_panel_value, recordString);
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_min_elevation_short) + elevationUnits[this.elevationUnit]);
        }
    }

    // Worked example, unit 1 (window 2000 ms, weight 0.7), average 0: oldest 100 m at 0 ms, newest
    // 102 m at 2000 ms gives 0.001 m/ms, average 0.3 × 0.001 = 0.0003, shown as 0.3 m/s. Since the
    // window is positive the divisor is never zero, and starting from 0 the average approaches the
    // real rate over several readings.
    void updateClimbRate (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   recentReadings.add (elevationSample); //Put the latest reading on recent readings

            // The rate uses the oldest buffered reading, so it spans the whole window rather than
            // the last two samples.
            ElevationSample oldestReading = recentReadings.get (0);

            //Only once the readings span the full window
            if (elevationSample.getRelativeTime() - oldestReading.getRelativeTime() >= climbRateWindowsMs[this.climbRateUnit])
            {   views.setTextViewText (R.id.text_panel_value, elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] :
                String.format ( climbRateFormats[this.climbRateUnit], UnitConverter.toDisplayRate ((climbRateAverage = climbRateSmoothing[this.climbRateUnit] * climbRateAverage +
                (1 - climbRateSmoothing[this.climbRateUnit]) * (elevationSample.getAltitude() - oldestReading.getAltitude()) / (elevationSample.getRelativeTime() - oldestReading.getRelativeTime())),
                        this.climbRateUnit) ) );

                // Appending one reading and removing at most one per call keeps about one window
                // of readings once full; the oldest is dropped even when the sample is out of
                // range and no average was computed.
                recentReadings.remove (0);
            }
            else
                views.setTextViewText (R.id.text_panel_value, climbRatePlaceholders[this.climbRateUnit]);
        }
        else
        {   this.climbRateUnit = unit;
            // A unit change keeps the buffered readings and average; only the window, weight and
            // display scaling switch.
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_climb_rate_short) + climbRateUnits[this.climbRateUnit]);
        }
    }

    // Gain is the current altitude minus startElevation: start 800 m, now 950 m shows 150, or 492
    // in feet.
    void updateGainSinceStart (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   CharSequence recordString = elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] :
            (this.startElevation != Float.MAX_VALUE ? String.format ( elevationFormats[this.elevationUnit], (int)
            UnitConverter.toDisplayAltitude (elevationSample.getAltitude() - this.startElevation, this.elevationUnit) ) : "----");

            views.setTextViewText (R.id.text_panel_value, recordString);
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_elevation_gain_short) + elevationUnits[this.elevationUnit]);
        }
    }

    // The value is recomputed from the database over the whole session on every reading; the
    // sample's own altitude is only used for its state.
    void updateCumulativeGain (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   CharSequence recordString = elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] : String.format ( elevationFormats[this.elevationUnit], (int)
            UnitConverter.toDisplayAltitude (this.tracker.cumulativeGain (this.tracker.getCurrentSessionId(), 0, Long.MAX_VALUE, recordUpdateDelta * 2), this.elevationUnit) );

            views.setTextViewText (R.id.text_panel_value, recordString);
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_elevation_gain_cum_short) + elevationUnits[this.elevationUnit]);
        }
    }

    // Same query pattern as cumulative gain, using cumulativeLoss.
    void updateCumulativeLoss (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   CharSequence recordString = elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] : String.format ( elevationFormats[this.elevationUnit], (int)
            UnitConverter.toDisplayAltitude (this.tracker.cumulativeLoss (this.tracker.getCurrentSessionId(), 0, Long.MAX_VALUE, recordUpdateDelta * 2), this.elevationUnit) );

            views.setTextViewText (R.id.text_panel_value, recordString);
        }
        else
        {   this.elevationUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_elevation_loss_cum_short) + elevationUnits[this.elevationUnit]);
        }
    }

    void updatePressure (Context context, RemoteViews views, String action, ElevationSample elevationSample, int unit)
    {   if (action.equals ("com.pellevex.altivario.action.ELEVATION_CHANGED"))
        {   views.setTextViewText (R.id.text_panel_value, elevationSample.getState() < ElevationSample.STATE_VALID ? outOfRangeLabels[elevationSample.getState()] :
                String.format ( pressureFormats[this.pressureUnit], UnitConverter.toDisplayPressure (elevationSample.getPressure(), this.pressureUnit) ) );
        }
        else
        {   this.pressureUnit = unit;
            views.setTextViewText (R.id.text_panel_name, context.getString (R.string.panel_pressure) + pressureUnits[this.pressureUnit]);
        }
    }
}
