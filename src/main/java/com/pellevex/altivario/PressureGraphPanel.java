/*
 * Histogram panel that plots each sample's pressure. Its name carries the unit label chosen by the
 * pressure_display_unit preference.
 */
package com.pellevex.altivario;

import android.content.Context;

public class PressureGraphPanel extends HistogramPanel 
{
	private static final String[] unitLabels = new String[] { " hPa", " inHg", " mmHg" };
	private static final String[] formats = new String[] { "%.2f", "%.2f" };
	
	private int unitIndex;

	public PressureGraphPanel(Context context, Session session) 
	{
		super(context, session);
    	
    	this.context = context;
    	
    	AppPreferences pref = new AppPreferences(this.context);

    	// The stored unit indexes unitLabels, so it must be 0, 1 or 2. For instance, 1 names the
    	// panel with an inHg suffix.
    	unitIndex = pref.getInt("pressure_display_unit", 0);
    	
    	setName(context.getString(R.string.panel_pressure) + unitLabels[unitIndex]);
    }
	
	@Override
	protected void onPreferenceChanged(String key, int value)
	{
		if (key.equals("pressure_display_unit"))
		{ 
	    	unitIndex = value;
	  		setName(context.getString(R.string.panel_pressure) + unitLabels[unitIndex]);
		}
	}
	
	@Override
	protected float getHistogramValue(ElevationSample sample) 
	{
		return sample.getPressure();
	}

	@Override
	public float getInitialRange() 
	{
		return 5;
	}

	@Override
	int getType() 
	{
		// Matches case 10 in PanelLayout.addPanel, so a saved 10 recreates this panel.
		return 10;
	}
}
