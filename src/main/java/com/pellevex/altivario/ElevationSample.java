/*
 * Holds one pressure and altitude reading with its three timestamps, as rebuilt by PanelReceiver
 * from a broadcast. No field changes after construction.
 */
package com.pellevex.altivario;

public class ElevationSample
{
	private long wallClock, absoluteTime, relativeTime;
	private float pressure, altitude;
    
	static int STATE_BELOW_MIN = 0;
	static int STATE_ABOVE_MAX = 1;
	static int STATE_VALID = 2;
	
	static int MODE_ON = 1;
	static int MODE_OFF = 0;
	
	public ElevationSample(long relativeTime, long absoluteTime, long wallClock, float pressure, float altitude)
    {
		this.relativeTime = relativeTime;
		this.absoluteTime = absoluteTime;
		this.wallClock = wallClock;
		this.pressure = pressure;
		this.altitude = altitude;
    }

	long getWallClock()
    {
    	return wallClock;
    }
	
    long getRelativeTime()
    {
    	return relativeTime;
    }
    
    long getAbsoluteTime()
    {
    	return absoluteTime;
    }
    
	float getPressure()
    {
    	return pressure;	
    }
    
	float getAltitude()
    {
    	return altitude;
    }

	/**
	 * Out-of-range readings are marked by sentinel pairs, not a separate field. Altitude
	 * Float.MAX_VALUE with pressure -Float.MAX_VALUE means above max; the reverse pair means below
	 * min; any other pair is valid. PressureValuePanel uses these state values as indexes into its
	 * range labels.
	 */
	int getState() 
	{
		if (altitude == Float.MAX_VALUE && pressure == -Float.MAX_VALUE)
		{
			return STATE_ABOVE_MAX;
		}
		else if (altitude == -Float.MAX_VALUE && pressure == Float.MAX_VALUE)
		{
			return STATE_BELOW_MIN;
		}
		else
		{
			return STATE_VALID;
		}
	}
}
