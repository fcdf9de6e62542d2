/*
 * On a long click, starts a single-choice action mode over the session list unless one is already
 * active. It records the row position and id in SessionListFragment for SessionActionModeCallback
 * to use. Export is hidden unless the session's recording state is 0 and pro_version is set.
 */
package com.pellevex.altivario;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Callback to process long clicks on session list items.
 * 
 * @see SessionListFragment#actionMode
 * 
 */
class SessionLongClickListener implements AdapterView.OnItemLongClickListener {

	final SessionListFragment owner;

	SessionLongClickListener(SessionListFragment owner){
		this.owner = owner;
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {

		// While a mode is active, returning false reports the long click as not consumed and
		// leaves the current selection alone.
		if (owner.actionMode != null) {
			return false;
		}

		// Set list to single selection mode
		owner.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Start action mode
		owner.position = pos;
		// The row is checked before the mode starts, and the callback unchecks it again when the
		// mode ends.
		owner.getListView().setItemChecked(pos, true);
		owner.actionMode = owner.getActivity().startActionMode(owner.actionModeCallback);
		// selectedId is set after startActionMode. This works because onCreateActionMode only
		// inflates the menu and doesn't read it.
		owner.selectedId = id;

		AppPreferences appPreferences = new AppPreferences(owner.getActivity());

		// Preferences are read fresh on every long click, so a pro upgrade shows export on the
		// next selection.
		if(owner.database.findSession(id).getRecordingState() != 0 || !appPreferences.getBoolean("pro_version", false)){
			owner.actionMode.getMenu().findItem(R.id.session_export).setVisible(false);
		}

		return true;
	}

};
