/*
 * Posted task that shows the disclaimer dialog on the activity's fragment manager unless the
 * disclaimer_display preference is false. An unset preference counts as true.
 */
package com.pellevex.altivario;

class DisclaimerRunnable
  implements Runnable
{
	final SessionActivity activity;
	
	DisclaimerRunnable(SessionActivity activity)
	{
		this.activity = activity;
	}
	
  @Override
  public void run()
  {
    boolean willDisplay = new AppPreferences(activity).readBoolean("disclaimer_display", true);
    if (willDisplay)
    {		
      DisclaimerDialog disclaimerDialog = new DisclaimerDialog();
      disclaimerDialog.show(activity.getFragmentManager(), "disclaimerFragmentId");
    }
  }
}
