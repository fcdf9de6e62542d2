/*
 * Draws a filled altitude-over-time graph. Samples are kept in historyPath in user units
 * (milliseconds and meters). Each draw copies that path, closes it down to the lowest value, and
 * maps it to pixels with a translate by offsetX/offsetY followed by a scale by scaleX/scaleY.
 * start() and a layout pass must both happen before anything is drawn, because onDraw checks the
 * two bits that they set in stateFlags. Outside zoom mode, addSample() grows the path and refits
 * the view; a double tap toggles a zoom mode shared by all instances, in which drags pan the
 * graph.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class AdjustableHistogramView extends View {

	/**
	 * Rebuilt from historyPath on each draw and transformed in place, so historyPath itself stays
	 * in user units.
	 */
	private Path displayPath;
	private Path historyPath;
	private RectF bounds;
	private Paint fillPaint;
	private Paint strokePaint;
	
	/**
	 * Event time of the previous ACTION_DOWN, used to detect a double tap.
	 */
	private long lastClickTime;

	private float lastValue;
	private float startValue;
	private float maxValue;
	private float minValue;
	private long lastTime;
	private long startTime;
	/**
	 * Bit 1 is set by start() and bit 2 by onSizeChanged(); isReady() needs both.
	 */
	private int stateFlags;
		
	private boolean dragging;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Cleared before each event is handed to scaleDetector; if it is still false afterwards, the
	 * event is handled as a drag.
	 */
	boolean scaling;
	
	private int width;
	private int height;
	/**
	 * Pixels per user unit; a screen coordinate is (offset + user value) * scale on each axis.
	 */
	float scaleX;
	float scaleY;
	private float rangeSpan;
	private float offsetX;
	private float offsetY;
	private Matrix matrix;
	
	private Context context;
	/**
	 * Static, so the mode is shared across instances, and each new view resets it to false.
	 */
	private static boolean zoomMode;
	private ScaleGestureDetector scaleDetector;
	private boolean doubleTapArmed;
	private boolean pressed;
	
	/**
	 * Closes the curve down to minValue at lastTime and back at startTime, so the fill covers the
	 * area under the line; after the vertical fit, minValue lands on the bottom edge.
	 */
	private void buildPath() {
		displayPath.set(historyPath);
		displayPath.lineTo(lastTime, minValue);
		displayPath.lineTo(startTime, minValue);
		displayPath.close();
	}
	
	public AdjustableHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		displayPath = new Path();
		bounds = new RectF();		
		scaleX = 1f;
		scaleY = 1f;
		matrix = new Matrix();
		fillPaint = new Paint();
		strokePaint = new Paint();
		fillPaint.setColor(context.getResources().getColor(
				android.R.color.holo_blue_light));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		strokePaint.setColor(context.getResources().getColor(
				android.R.color.holo_blue_dark));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(6f);
		strokePaint.setAntiAlias(true);
		scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this));
		lastClickTime = 0;
		stateFlags = 0;
		// False right after a double tap toggles the mode, so a third quick tap re-arms the check
		// instead of toggling back.
		doubleTapArmed = true;
		zoomMode = false;
	}
	
	private void updateColors() {
		if(zoomMode) {
			fillPaint.setColor(context.getResources().getColor(
					android.R.color.holo_green_light));
			strokePaint.setColor(context.getResources().getColor(
					android.R.color.holo_green_dark));
		} else {
			fillPaint.setColor(context.getResources().getColor(
					android.R.color.holo_blue_light));
			strokePaint.setColor(context.getResources().getColor(
					android.R.color.holo_blue_dark));
		}
		invalidate();
	}

	/**
	 * Hook called after drawing; does nothing.
	 */
	private void onDrawComplete() {
		
	}
	
	static boolean getZoomMode() {
		return zoomMode;
	}
	
	float toScreenX(float userX) {
	    // Example: with offsetX = -startTime and scaleX = width / span, startTime maps to x = 0
	    // and startTime + span maps to x = width.
	    return (offsetX + userX) * scaleX;
	}
	
	/**
	 * @param time in milliseconds
	 * @param value in meters
	 */
	void addSample(long time, float value) {
		// historyPath is created in start(), so start() must be called first.
		lastTime = time;
		lastValue = value;
		historyPath.lineTo(lastTime, lastValue);
		if (lastValue < minValue)
			minValue = lastValue;
		if (lastValue > maxValue)
			maxValue = lastValue;
		if (isReady() && !zoomMode) {
			// Automatically adjust the scale to accommodate long recording sessions
			if (toScreenX(lastTime) - toScreenX(startTime) >= width) {
				// Example: width 1000 px and 20000 ms elapsed give 0.05 px/ms, so the whole
				// session spans the width.
				scaleX = (float) width / (lastTime - startTime);
			}
			// Keeps the start pinned at x = 0 if it has moved off the left edge; otherwise shifts
			// left so the newest sample sits on the right edge.
			if (toScreenX(startTime) <= 0) {
				offsetX -= toScreenX(startTime) / scaleX;
			} else if (toScreenX(lastTime) >= width) {
				offsetX -= (toScreenX(lastTime) - width) / scaleX;
			}
			if (toScreenY(maxValue) <= height || toScreenY(minValue) >= height) {
				// Puts maxValue at y = 0 and, once the values differ, minValue at y = height; the
				// guard avoids dividing by zero.
				offsetY = -maxValue;
				if (minValue != maxValue)
					scaleY = (float) -height / (maxValue - minValue);
			}
		}
	}
	
	/**
	 * Initialize the graph.
	 * @param time in milliseconds
	 * @param value in meters
	 * @param scale not used.
	 * @param rangeTimeSpan is the visible range in x user units.
	 */
	void start(long time, float value, float scale, float rangeTimeSpan) {
		historyPath = new Path();
		startValue = value;
		startTime = time;
		lastTime = startTime;
		minValue = startValue;
		maxValue = startValue;
		// Start time maps to x = 0 and the start value to y = 0.
		offsetX = -time;
		offsetY = -maxValue;
		rangeSpan = rangeTimeSpan;
		// Uses the width at call time. Before layout it is 0, and onSizeChanged recomputes scaleX.
		scaleX = (float) width / rangeSpan;
		// Negative, so larger values are drawn higher; while min equals max, one meter spans the
		// full height.
		scaleY = -height;
		historyPath.moveTo(startTime, minValue);
		stateFlags |= 1;
	}
	
	boolean isReady() {
		return (stateFlags & 3) == 3;
	}
	
	float toScreenY(float userY) {
	    return (offsetY + userY) * scaleY;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw only once the data has been started and the size is known
		if (!isReady()) return;
		buildPath();
		
		// Translate then scale matches the toScreenX/toScreenY formula.
		matrix.setTranslate(offsetX, offsetY);
		matrix.postScale(scaleX, scaleY);
		displayPath.transform(matrix);
		displayPath.computeBounds(bounds, true);
	    
	    // Keeps the stroke and any panned-away parts inside the view.
	    canvas.clipRect(0, 0, width, height);
		canvas.drawPath(displayPath, fillPaint);
		canvas.drawPath(displayPath, strokePaint);
		onDrawComplete();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Guards against dividing by zero before a second sample arrives: the range span is used then.
		if (lastTime != startTime) {
			scaleX = (float) width / (lastTime - startTime);
		} else {
			scaleX = (float) width / rangeSpan;
		}
		// Skipped while all values are equal, which would divide by zero.
		if (maxValue != minValue)
			scaleY = (float) -height / (maxValue - minValue);
		offsetY = -maxValue;
		stateFlags |= 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getActionMasked();
		final int pointerIndex = ev.getActionIndex();

		if (action == MotionEvent.ACTION_DOWN) {
			pressed = true;
			// A second ACTION_DOWN within 400 ms of the previous one toggles zoom mode.
			if(ev.getEventTime()-lastClickTime<=400 && doubleTapArmed) {
				if(zoomMode) zoomMode = false;
				else zoomMode = true;
				updateColors();
				doubleTapArmed = false;
			} else doubleTapArmed = true;
			lastClickTime = ev.getEventTime();
		} else if (action == MotionEvent.ACTION_UP) {
			if (pressed) {
			}
		} else {
			// Any action other than down or up clears the press.
			pressed = false;
		}
		
		if(zoomMode) {
			scaling = false;
			scaleDetector.onTouchEvent(ev);
			if (!scaling) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The first move after a down only records the position; later moves pan.
					dragging = false;
					lastTouchX = ev.getX(pointerIndex);
					lastTouchY = ev.getY(pointerIndex);
					break;
				case MotionEvent.ACTION_MOVE:
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);
					if (dragging) {
						// Dividing by the scale turns the finger's pixel movement into user units,
						// so the content follows the finger on both axes, even with the negative
						// scaleY.
						offsetX += (x - lastTouchX) / scaleX;
						offsetY += (y - lastTouchY) / scaleY;
					}
					lastTouchX = x;
					lastTouchY = y;
					dragging = true;
					break;
				}
				if (dragging)
					invalidate();
			}
		}
		// Touches are consumed only in zoom mode; otherwise they pass on to the parent.
		return zoomMode;
	}
}
