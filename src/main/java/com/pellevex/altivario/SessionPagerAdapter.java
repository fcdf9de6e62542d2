/*
 * Fragment pager adapter over three pages: the session list at 0 and PanelFragment pages at 1 and
 * 2. setSession forwards a session to both panel pages, and isPageActive reports a panel page's
 * zoom state.
 */
package com.pellevex.altivario;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

public class SessionPagerAdapter extends android.support.v13.app.FragmentPagerAdapter
{
    private List<Fragment> pages;
    
    public SessionPagerAdapter(FragmentManager fm, Session session, List<Fragment> pages)
    {
    	super(fm);
    	this.pages = pages;
    }

	// No fixed position: the pager recreates every page
	@Override
	public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
	       
	@Override
	public Fragment getItem(int position)
	{
		return pages.get(position);
	}
	
	void setSession(Session session)
	{
		// Covers indexes 1 and 2, so pages must hold PanelFragments at both.
		for (int i = 0; i < 2; i += 1) 
		{
            ((PanelFragment)pages.get(i + 1)).setSession(session);	
		}
	}
	
    @Override
    public int getCount()
    {
    	return 3;
    }

	SessionListFragment getListFragment() {
		return (SessionListFragment)pages.get(0);
	}

	boolean isPageActive(int i)
	{
		if (i >= 1)
		{
			return ((PanelFragment)pages.get(i)).isZoomEnabled();
		}
		
		return false;
	}
}
