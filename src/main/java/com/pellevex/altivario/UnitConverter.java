package com.pellevex.altivario;

 /**
  * Static scalings from stored metric values to display units: any nonzero altitude unit uses
  * 3.2808, pressure unit 1 uses 0.02952998 and other nonzero pressure units 0.75006163.
  */
 public class UnitConverter
{
	final static float toDisplayAltitude (float value, int altitudeUnit)
	{	return (altitudeUnit != 0) ? value * 3.2808f : value;
	}
	
	final static float fromDisplayAltitude (float value, int altitudeUnit)
	{  	return (altitudeUnit != 0) ? value / 3.2808f : value;
	}
	
	final static float toDisplayPressure (float value, int pressureUnit)
	{	return (pressureUnit != 0) ? ( (pressureUnit == 1) ? value * 0.02952998f : value * 0.75006163f ) : value;
	}

	/**
	 * Rates arrive in m/ms; 0.001 m/ms gives 1 for unit 1, 196.848 for unit 2 and 3600 for unit 0.
	 */
	final static float toDisplayRate (float value, int rateUnit)
	{	value *= 1000; //m/ms to m/s

		return (rateUnit == 1) ? value : (rateUnit == 2) ? (value * 196.848f) :
				 (rateUnit == 3) ? (value * 3.2808f) :  (rateUnit == 4) ? (value * 1.943844f) :
				 (rateUnit == 5) ? (value * 60) : (value * 3600);
	}
}
