/*
 * Shows the current elevation in metres or feet in a small black overlay window that can be
 * dragged around the screen. Samples and checkpoint readings become display text, an out-of-range
 * label or dashes, and each update requests a redraw. Touch moves shift the window's layout
 * parameters by the finger's travel and clamp them to the display. The first move after a press
 * only records the position.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;

public class FloatingElevationPanel extends CheckpointPanelView {

    /**
     * Indexed by sample state for states below STATE_VALID.
     */
    private static final String[] outOfRangeLabels = new String[]{"<MIN", ">MAX"};
    /**
     * Indexed by unitIndex from "elevation_display_unit", 0 for " m" and 1 for " ft".
     */
    private static final String[] unitSuffixes = new String[]{" m", " ft"};
    private static final String[] elevationFormats = new String[]{"%d", "%d"};
    private static final String[] elevationPlaceholders = new String[]{"9999", "99999"};
    private static final String[] elevationDashes = new String[]{"----", "-----"};

    private WindowManager.LayoutParams layoutParams;

    private int unitIndex;
    private WindowManager windowManager;
    private boolean dragging;
    private float lastRawY;
    private float lastRawX;
    private Point displaySize;

    public FloatingElevationPanel(Context context, Session session) {
        super(context, session);
        ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.floating_panel, this);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_SYSTEM_ALERT places the window above other apps. Not focusable and not touch-modal
        // let touches outside the panel reach the windows behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.OPAQUE);
        // Anchored top right, so x is measured from the right edge of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Reused by every drag step to receive the display size.
        displaySize = new Point();
        unitIndex = new AppPreferences(this.context).getInt("elevation_display_unit", 0);
        setName(this.context.getString(R.string.panel_elevation) + unitSuffixes[unitIndex]);
        bindSession(session);
    }

    @Override
    protected void onSample(ElevationSample sample) {
        String value;

        if (sample.getState() < ElevationSample.STATE_VALID) {
            value = outOfRangeLabels[sample.getState()];
        } else if (sample.getAltitude() == Float.MAX_VALUE) {
            value = elevationDashes[unitIndex];
        } else {
            // The converted altitude is cast to int before formatting, so 1234.9 shows as "1234".
            value = String.format(
                    elevationFormats[unitIndex], (int) UnitConverter.toDisplayAltitude(sample.getAltitude(), unitIndex));
        }

        setValue(value);

        // postInvalidate schedules the redraw on the UI thread, so this can run on whichever
        // thread delivers samples.
        postInvalidate();
    }

    @Override
    protected void onPreferenceChanged(String key, int newValue) {
        if (key.equals("elevation_display_unit")) {
            unitIndex = newValue;
            // Only the name changes here; the value keeps the old unit until the next sample or
            // reading.
            setName(context.getString(R.string.panel_elevation) + unitSuffixes[unitIndex]);
        }
    }

    @Override
    protected void onReadingUpdated(Checkpoint checkpoint, SessionManager sm) {

        float elevation = sm.elevationAt(sessionId, checkpoint.getStart());

        setValue((elevation != Float.MAX_VALUE) ?
                String.format(elevationFormats[unitIndex],
                        (int) UnitConverter.toDisplayAltitude(elevation, unitIndex))
                : elevationDashes[unitIndex]);

        postInvalidate();
    }

    @Override
    int getType() {
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The black fill is drawn first so the parent's content is drawn over it.
        canvas.drawColor(Color.BLACK);
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean stop = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Resetting here makes the next move only record the finger position instead of
                // using one from an earlier gesture.
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                int mHeight;
                int mWidth;
                float deltaX;
                float deltaY;

                if (dragging) {
                    windowManager.getDefaultDisplay().getSize(displaySize);
                    mHeight = displaySize.y;

                    // The limits are the display size minus the panel size, so the panel stays
                    // fully on screen; a 1080 px wide display and a 200 px panel allow x from 0 to
                    // 880.
                    mWidth = displaySize.x - getWidth();
                    mHeight -= getHeight();

                    deltaX = rawX - lastRawX;
                    deltaY = rawY - lastRawY;

                    // With right gravity x grows leftward, so a finger moving 30 px right lowers x
                    // by 30. y is measured from the top and follows the finger directly.
                    layoutParams.x -= deltaX;
                    layoutParams.y += deltaY;

                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    }
                    if (layoutParams.x > mWidth) {
                        layoutParams.x = mWidth;
                    }
                    if (layoutParams.y > mHeight) {
                        layoutParams.y = mHeight;
                    }

                    windowManager.updateViewLayout(this, layoutParams);
                }

                lastRawX = rawX;
                lastRawY = rawY;

                dragging = true;
                break;

            }

            // Only down and move are consumed here and trigger a redraw; every other action goes
            // to the parent's handler.
            default: stop = false;
        }

        if (stop) {
            postInvalidate();
        } else {
            stop = super.onTouchEvent(event);
        }

        return stop;
    }
}
