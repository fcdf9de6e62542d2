/*
 * Title refresher that updates the activity title and reposts itself on the activity's handler one
 * second later for as long as checkSessionExpired returns true.
 */
package com.pellevex.altivario;

class ElapsedTimeUpdater
  implements Runnable
{
  final SessionActivity activity;

  ElapsedTimeUpdater(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.updateTitle();
    if (activity.checkSessionExpired())
      activity.handler.postDelayed(this, 1000L);
  }
}
