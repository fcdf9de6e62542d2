/*
 * Single-value panel that shows pressure in the unit from the pressure_display_unit preference.
 * Live samples go through onSample and stored checkpoints through onReadingUpdated. Both convert
 * with UnitConverter and format to two decimals, and both show a dash placeholder when the
 * pressure is Float.MAX_VALUE. A sample outside the valid range shows a range label instead.
 */
package com.pellevex.altivario;

import android.content.Context;

public class PressureValuePanel extends CheckpointPanelView
{
    private static final String[] placeholders = new String[] { "----.--", "--.--", "---.-" };
    /**
     * Widest text expected for each unit. The constructor gives it to setWorstCaseValue, and a
     * unit change shows it as the value until new data arrives.
     */
    private static final String[] worstCaseValues = new String[] { "2000.00", "99.99", "2000.00" };
	private static final String[] rangeLabels = new String[] { "<MIN", ">MAX" };
	private static final String[] unitLabels = new String[] { " hPa", " inHg", " mmHg" };
	private static final String[] formats = new String[] { "%.2f", "%.2f", "%.2f" };
	
	private int unitIndex;

    public PressureValuePanel(Context context, Session session)
    {
    	super(context, false, session);
    	
    	//Update displayed units
    	AppPreferences pref = new AppPreferences(context);

    	unitIndex = pref.getInt("pressure_display_unit", 0);
    	
    	setWorstCaseValue(worstCaseValues[unitIndex]);
    	setName(context.getString(R.string.panel_pressure) + unitLabels[unitIndex]);    
    	
    	// Bound only after the unit index and name are set, so the hooks it calls see the chosen
    	// unit.
    	bindSession(session);
    }
	
    
    @Override
    protected void onPreferenceChanged(String key, int value)
    {
    	if (key.equals("pressure_display_unit"))
    	{ 
        	unitIndex = value;
      		setName(context.getString(R.string.panel_pressure) + unitLabels[unitIndex]);
      		setPanelValue(worstCaseValues[unitIndex]);
    	}
    }

    @Override
    protected void onSample(ElevationSample sample) 
	{
    	String pressureValue;
		// States below STATE_VALID index rangeLabels directly: STATE_BELOW_MIN (0) shows <MIN and
		// STATE_ABOVE_MAX (1) shows >MAX.
		if (sample.getState() < ElevationSample.STATE_VALID)
		{
			pressureValue = rangeLabels[sample.getState()];
		}
		else
		{
			float pressureDisplay = sample.getPressure();
			if (pressureDisplay != Float.MAX_VALUE) 
			{
				// With %.2f a converted 1013.254 shows as 1013.25. String.format without a locale
				// uses the default one, so the decimal separator can be a comma.
				pressureDisplay = UnitConverter.toDisplayPressure(pressureDisplay, this.unitIndex);
		    	pressureValue = String.format(formats[unitIndex], pressureDisplay);
			}
			else
			{
        		pressureValue = placeholders[unitIndex];
			}		
		}
		setValue(pressureValue);
	}
    
    @Override
    protected void onReadingUpdated(Checkpoint checkpoint, SessionManager db) 
    {
    	// Looks up the pressure at the checkpoint start for the session keyed by sessionId. The
    	// Float.MAX_VALUE rule is the same as in onSample.
    	float pressureDisplay = db.pressureAt(sessionId, checkpoint.getStart());
    	String pressureValue;
    	if (pressureDisplay != Float.MAX_VALUE) 
		{
			pressureDisplay = UnitConverter.toDisplayPressure(pressureDisplay, this.unitIndex);
	    	pressureValue = String.format(formats[unitIndex], pressureDisplay);
		}
		else
		{
    		pressureValue = placeholders[unitIndex];
		}
    	setValue(pressureValue);
    }
    
	@Override
	int getType() 
	{
		// Matches case 1 in PanelLayout.addPanel.
		return 1;
	}
}
