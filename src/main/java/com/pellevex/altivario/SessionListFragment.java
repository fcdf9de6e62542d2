/*
 * List of stored sessions, backed by a cursor from SessionManager.querySessions, that maps the
 * name, date and state columns to row views. A tap either ends an open contextual action mode or
 * selects the session in SessionActivity. Long clicks go to SessionLongClickListener, and the
 * action mode and selection fields here are shared with the callback and export code.
 */
package com.pellevex.altivario;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class SessionListFragment extends ListFragment implements ExportListener
{
	private SessionCursorAdapter adapter;
	SessionManager database;
  	ActionMode actionMode;
  	ActionMode.Callback actionModeCallback;
  	
  	private Cursor cursor;
  	DialogFragment dialog;
  	
  	long selectedId;
  	int position;

  	/**
  	 * CursorAdapter.changeCursor closes the previous cursor, so onDestroy only has to close the
  	 * latest one.
  	 */
  	void reloadCursor()
  	{
	    if(database != null)
	    {
	      cursor = database.querySessions();
	      adapter.changeCursor(cursor);
	    }
    }

	@Override
	public void onExportFinished(String path) 
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		
		// An action mode must be open when an export finishes, since actionMode is used without a
		// null check.
		actionMode.finish();
		
	    Toast.makeText(getActivity(), getActivity().getString(R.string.saved_file) + path, Toast.LENGTH_LONG).show();	

	}
	
	void finishActionMode()
	{
		if (actionMode != null)
		{
      		actionMode.finish();
		}
	}

	long getSelectedId() {
		return selectedId;
	}
	
	ActionMode getActionMode()
	{
		return actionMode;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    
		actionModeCallback = new SessionActionModeCallback(this);

	    getListView().setOnItemLongClickListener(new SessionLongClickListener(this));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    database = new SessionManager(getActivity());

	    cursor = database.querySessions();
	
	    String[] from = { "name", "date", "state" };

	    int[] to = { R.id.session_list_row_name, R.id.session_list_row_date, R.id.session_list_row_icon };

	    adapter = new SessionCursorAdapter(this, getActivity(), R.layout.session_list_row, cursor, from, to, 0);

	    setListAdapter(adapter);
	  }
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();

	    if (cursor != null)
	    {
	      cursor.close();
	    }
	  }


	@Override
	public void onListItemClick(ListView listview, View view, int pos, long id)
	{
		
		getListView().setItemChecked(pos, false);
		// While an action mode is open, a tap only closes it and selects no session.
		if (actionMode != null)
		{
	      	actionMode.finish();
		}
		else
		{
			((SessionActivity)getActivity()).selectSession(id);
		}
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		reloadCursor();
	}
	
	
}
