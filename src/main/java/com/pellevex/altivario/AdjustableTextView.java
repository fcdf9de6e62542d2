package com.pellevex.altivario;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Custom TextView subclass which dynamically resizes the text such that the
 * given string always fits in the view.
 */
public class AdjustableTextView extends TextView {
	
	private String worstCaseValue = "";
    
	/**
	 * Uses a binary search algorithm to find the optimal size for the text such that it
	 * fills the entire length of the view without spilling over the edges.
	 */
	private void fitTextSize(int width, int height) {
		Paint textPaint = new Paint();
		
		float low = 1f;
		float high = 2000f;
		float mid;
		Rect textBounds = new Rect();
		
		do {
		    mid = (low + high) / 2;
		    textPaint.setTextSize(mid);
		    textPaint.getTextBounds(worstCaseValue, 0, worstCaseValue.length(), textBounds);
		    if (textPaint.measureText(worstCaseValue) >= width ||
		            -textPaint.getFontMetricsInt().top >= height) {
		        high = (low + high) / 2;
		    } else {
		        low = (low + high) / 2;
		    }
		} while (Math.abs(high-low)>1);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
	}
	
	/**
	 * @param value as a new String representation of the new worst-case text.
	 */
	void updateFit(String value) {
		setWorstCaseValue(value);
		// Before the first measure pass both sizes are 0, nothing fits, and the size settles at 1
		// until onSizeChanged refits.
		fitTextSize(getMeasuredWidth(), getMeasuredHeight());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitTextSize(w, h);
	}
	
	public AdjustableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdjustableTextView(Context context) {
		super(context);
	}
	
	void setWorstCaseValue(String worstCase) {
		worstCaseValue = worstCase;
	}
}
