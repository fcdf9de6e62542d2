/*
 * Pinch handler that scales an AdjustableHistogramView along the axis with the wider finger span
 * and marks the view as scaling.
 */
package com.pellevex.altivario;

import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final AdjustableHistogramView view;
	
	ZoomGestureListener(AdjustableHistogramView view)
	{
		this.view = view;
	}

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleFactor = detector.getScaleFactor();
        
    	// A span of 300 by 100 pixels, for example, multiplies scaleX by the factor; equal spans
    	// go to scaleY.
    	if (detector.getCurrentSpanX() > detector.getCurrentSpanY())
    	{
	        view.scaleX *= scaleFactor;
    	}
    	else
    	{
    		view.scaleY *= scaleFactor;
    	}

        view.invalidate();
        
        view.scaling = true;
        
        return true;
    }


}
