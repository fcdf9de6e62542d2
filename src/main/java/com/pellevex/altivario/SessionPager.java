/*
 * ViewPager that stops intercepting touches while the current page reports an active zoom, so
 * gestures reach the zoomed panel instead of swiping pages.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

class SessionPager extends ViewPager
{
  final SessionActivity activity;

  public SessionPager(SessionActivity activity, Context context)
  {
    super(context);
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean result = false;
    // isPageActive is false for page 0, so the list page always pages normally.
    if (activity.pagerAdapter.isPageActive(activity.viewPager.getCurrentItem()))
    {
      return result;
    }
    result = super.onInterceptTouchEvent(event);
    return result;
  }
}
