/*
 * Reacts to page changes in the session pager. Leaving the list page ends its action mode, and a
 * panel page with no current session (id -1) sends the pager back to the list. Every change
 * refreshes the options menu.
 */
package com.pellevex.altivario;

class SessionPageListener
  implements android.support.v4.view.ViewPager.OnPageChangeListener
{
  final SessionActivity activity;

  SessionPageListener(SessionActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onPageSelected(int position)
  {
    if (position > 0)
    {
        ((SessionListFragment)activity.pagerAdapter.getItem(0)).finishActionMode();
        if (activity.currentSessionId==-1) 
        {
            activity.viewPager.setCurrentItem(0);
        }
    }
    
    activity.invalidateOptionsMenu();
  }
  
  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }
}
