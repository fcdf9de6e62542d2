/*
 * Base view for a panel that shows one value of a session. Subclasses override the empty hooks.
 * bindSession ties the panel to a Session and, while that session records, registers a
 * PanelReceiver with the local broadcast manager. The receiver then turns elevation, start, stop
 * and unit broadcasts into calls to onElevation, onStart, onStop and onUnitChanged, reading the
 * session, sessionId and database fields held here. unregister drops that registration when the
 * panel is removed.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BasePanel extends RelativeLayout
{
	protected Context context;
	protected BroadcastReceiver receiver;
	protected Session session;
	protected SessionManager database;
	protected long sessionId;
	
	void setName(String name)
	{
        TextView mLabel = (TextView) findViewById(R.id.text_panel_name);
        mLabel.setText(name);
	}
	
	protected void onStart()
	{
	}
	
	protected void onSample(ElevationSample sample)
	{
	}
	
	protected void onStop()
	{
	}

	protected void onResume()
	{
	}
	
	protected void onPause()
	{
	}
	
	void bindSession(Session session)
	{
    	this.session = session;
    	
    	// PanelReceiver compares sessionId with the current session id before it forwards samples.
    	sessionId = session.getId();
    	    	
    	IntentFilter filter;
    	
    	if (session.isRecording())
    	{
    		onResume();
        	
    		// The receiver is created and registered at most once per panel. Later binds, even to
    		// another session, reuse it and only change sessionId.
    		if (receiver == null)
    		{
		        filter = new IntentFilter("com.pellevex.altivario.action.ELEVATION_CHANGED");
		        filter.addAction("com.pellevex.altivario.action.STOP");
		        filter.addAction("com.pellevex.altivario.action.START");
		        filter.addAction("com.pellevex.altivario.action.UNIT_CHANGED");
		
		        receiver = new PanelReceiver(this);
		        
		        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    		}
    	}
    	else
    	{
    		onPause();
    	}
    	
    	refresh();
	}

	protected void onReadingInserted(Checkpoint checkpoint, SessionManager db)
	{
	}

	protected void onUnitChanged(String unitType, int unit)
	{
	}

	public BasePanel(Context ctx, Session session)
	{
		super(ctx);
		
		context = ctx;
		
		database = new SessionManager(context);
	}
	
	protected void refresh()
	{
	}

	void unregister() 
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	protected void onElevation(ElevationSample sample) 
	{
	}

	protected void onReadingUpdated(Checkpoint checkpoint, SessionManager db) 
	{
		
	}

	int getType()
	{
		// PanelLayout saves this number for each panel and maps it back to a panel class in
		// addPanel, so subclasses such as PressureValuePanel return their own number.
		return -1;
	}

	protected void onReadingLoaded(Checkpoint loadedReading,
			SessionManager database) 
	{
		
	}

	protected void onPreferenceChanged(String key, int value) 
	{
		
	}
}
