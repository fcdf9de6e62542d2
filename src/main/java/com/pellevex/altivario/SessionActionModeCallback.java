/*
 * Drives the contextual action bar for the session selected in SessionListFragment. It inflates
 * the context menu, and a menu click opens the export progress, rename or delete dialog for
 * owner.selectedId. It reads and writes owner's position, selectedId, dialog and actionMode
 * fields, which SessionLongClickListener sets before starting the mode.
 */
package com.pellevex.altivario;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class SessionActionModeCallback implements ActionMode.Callback {

	final SessionListFragment owner;

	SessionActionModeCallback(SessionListFragment owner){
		this.owner = owner;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

		// The row is unchecked first, even when the item turns out to be unknown.
		owner.getListView().setItemChecked(owner.position, false);
		// The name is looked up for every item, export included, so findSession must find
		// selectedId.
		final String sessionName = owner.database.findSession(owner.selectedId).getName();
		final Bundle args = new Bundle();
		args.putString("ArgSessionName", sessionName);

		switch (item.getItemId()) {
		case R.id.session_export:
			// Export reports the written file to owner and gets no name
			// arguments, unlike rename and delete.
			owner.database.startExport(owner.selectedId, owner);
			owner.dialog = new ExportProgressDialog();
			// Each dialog is kept in owner.dialog and shown under its own fragment tag.
			owner.dialog.show(owner.getFragmentManager(), "sessionExportFragmentId");
			return true;
		case R.id.session_rename:
			owner.dialog = new SessionRenameDialog();
			// Rename and delete both read the session name from ArgSessionName to build their
			// messages.
			owner.dialog.setArguments(args);
			owner.dialog.show(owner.getFragmentManager(), "sessionRenameFragmentId");
			return true;
		case R.id.session_delete:
			owner.dialog = new DeleteSessionDialog();
			owner.dialog.setArguments(args);
			owner.dialog.show(owner.getFragmentManager(), "sessionDeleteFragmentId");
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

		actionMode.getMenuInflater().inflate(R.menu.context_list, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		owner.getListView().setItemChecked(owner.position, false);
		// Clearing actionMode lets the next long click start a new mode.
		owner.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// false tells the framework the menu was not changed here.
		return false;
	}
}
