/*
 * Vertical stack of session panels. The panel types for each layout index are kept in preferences
 * as a JSON list of integers. The constructor reads that list, and addPanel turns each number into
 * a panel view, puts a divider before every panel after the first, and saves the list again from
 * each panel's getType. removePanel takes out a panel with its neighbouring divider and saves
 * likewise. setSession rebinds every panel, and unregisterPanels drops their broadcast receivers.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PanelLayout extends LinearLayout
{
    private List<View> panels;
    private Context context;
    private int layoutIndex;
  
    private Session session;
    
    // Default panel types of each layout, as JSON lists
    static final String[] DEFAULT_PANEL_LAYOUTS = new String[] { 
    	"[0, 2]",
    	"[4, 5]"
	};
    
    public PanelLayout(Context context, int i, Session session)
    {
    	super(context);
    	
    	this.context = context;
    	layoutIndex = i;
    	this.session = session;
    	
    	setOrientation(VERTICAL);
    	setBaselineAligned(false);
    	 
    	panels = new ArrayList<View>();
    	
    	AppPreferences pref = new AppPreferences(this.context);
    	
    	com.google.gson.Gson gson = new com.google.gson.Gson();
    	Type listType = new PanelListTypeToken(this).getType();
		
		// With no stored list, the default for this index is used. For index 0, [0, 2] gives an
		// ElevationPanel (0 falls to the default case) above a MaxElevationPanel. Each addPanel
		// call saves, so loading rewrites the stored list.
		List<Integer> list = gson.fromJson(pref.getString("panels_list" + i, DEFAULT_PANEL_LAYOUTS[i]), listType);
		if (list != null) {
			for (int listItem : list) {
		    	addPanel(listItem);
			}
		}
    }
    
    private void savePanels() 
	{
		List<Integer> layout = new ArrayList<Integer>();

		AppPreferences pref = new AppPreferences(context);
		
		for (View panel : panels) 
		{
			layout.add(((BasePanel)panel).getType());
		}
		
		com.google.gson.Gson gson = new com.google.gson.Gson();
		
		pref.setString("panels_list" + layoutIndex, gson.toJson(layout));
	}
	
    void unregisterPanels()
    {
	    for (View panel : panels)
	    {
	    	((BasePanel)panel).unregister();
	    }
	}
	
	void addPanel(int panelType)
	{
		View panel;
        switch(panelType)
        {
	        case 1:
	            panel = new PressureValuePanel(context, session);
	            break;
	        	
	        case 2:
	        	panel = new MaxElevationPanel(context, session);
	            break;
	            
	        case 3:
	        	panel = new MinElevationPanel(context, session);
	            break;
	            
	        case 4:
	        	panel = new ClimbRatePanel(context, session);
	            break;
	            
	        case 5:
	        	panel = new AverageClimbRatePanel(context, session);
	            break;

	        case 6:
	        	panel = new ElevationDifferencePanel(context, session);
	            break;
	            
	        case 7:
	        	panel = new ElevationGainPanel(context, session);
	            break;

	        case 8:
	        	panel = new ElevationLossPanel(context, session);
	            break;

	        case 9:
	        	panel = new ElevationGraphPanel(context, session);
	            break;

	        case 10:
	        	panel = new PressureGraphPanel(context, session);
	            break;

	        default:
	        	panel = new ElevationPanel(context, session);
        }
        
        panel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));	
        setBaselineAligned(false);
        	
        // A long click removes the panel at once, with no confirmation step.
        panel.setOnLongClickListener(new PanelLongClickListener(this, panelType));
        	
        //Place a divider before this panel when another one is already shown
		if (getChildCount() >= 1)
		{
			addView(new PanelDivider(this, context));
		}
		
        addView(panel);

        panels.add(panel);

        //Save changes
        savePanels();
	}
	
	void removePanel(View panelToRemove, int panelType)
	{
		((BasePanel)panelToRemove).unregister();

		// Removes the divider next to the panel: the one after it when the panel is not last,
		// otherwise the one before it. With children A, divider, B, removing A (index 0) drops
		// index 1 after it. Removing B (index 2, last) drops index 1 before it. A lone panel at
		// index 0 has no divider to drop.
		if (getChildCount() >= 2 && indexOfChild(panelToRemove) < getChildCount() - 1)
		{
			removeViewAt(indexOfChild(panelToRemove) + 1);
		}
		else if (indexOfChild(panelToRemove) == getChildCount() - 1 && indexOfChild(panelToRemove) >= 1)
		{
			removeViewAt(indexOfChild(panelToRemove) - 1);
		}
		
		removeView(panelToRemove);
		
        panels.remove(panelToRemove);
 
        //Save changes
 		savePanels();
	}

	void setSession(Session session) 
	{
		this.session = session;
    	for (View panel : panels)
    	{
    		((BasePanel)panel).bindSession(session);
    	}
	}
	
	int getNbPanels()
	{
		return panels.size();
	}

	/**
	 * Returns the zoom mode of the first HistogramPanel in the stack, or false when there is none.
	 */
	boolean getZoomMode() 
	{
		for (View p : panels)
		{
    		if (p instanceof HistogramPanel)
    		{
       			return ((HistogramPanel)p).getZoomMode();
    		}
		}
		

		return false;
	}
}
