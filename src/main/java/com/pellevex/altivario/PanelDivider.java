/*
 * Separator view that PanelLayout places between panels. It passes the width spec on as given and
 * takes a fixed measured height of 2 pixels.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.view.View;

class PanelDivider extends View
{
    final PanelLayout layout;
    
    PanelDivider(PanelLayout panelLayout, Context context) 
    {
        super(context);
        layout = panelLayout;
        setBackgroundColor(0xff33b5e5);
	}
	
    @Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
       setMeasuredDimension(widthMeasureSpec, 2);
	}
}
