package com.pellevex.altivario;

class SessionPageListener
  implements android.support.v4.view.bq
{
  final SessionActivity activity;

  SessionPageListener(SessionActivity argSessionActivity)
  {
    activity = argSessionActivity;
  }
  
  @Override
  public void a(int position)
  {
    // Leaving the list page ends any selection action mode. With no current session (-1), the
    // pager snaps back to page 0.
    if (position > 0)
    {
        ((SessionListFragment)activity.pagerAdapter.a(0)).finishActionMode();
        if (activity.currentSessionId==-1) 
        {
            activity.viewPager.setCurrentItem(0);
        }
    }
    
    // The menu is rebuilt on every page change.
    activity.invalidateOptionsMenu();
  }
  
  @Override
  public void b(int state)
  {
  }
  
  @Override
  public void a(int position, float positionOffset, int positionOffsetPixels)
  {
  }
}
