package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pellevex.util.DialogCallbackFragment;

/**
 * Implementation of a dialog to receive a new session name.
 * 
 */
@SuppressWarnings("deprecation")
public class SessionRenameDialog extends DialogCallbackFragment {

	/**
	 * Null until onCreateDialog inflates the layout.
	 */
	private View dialogView;

	/**
	 * Valid only after onCreateDialog. Returns whatever text is in the field, possibly empty.
	 */
	String getSessionName() {
		return ((TextView) dialogView.findViewById(R.id.session_rename_text))
				.getText().toString();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Get current session name for the message
		String sessionName = getArguments().getString("ArgSessionName");
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		dialogView = inflater.inflate(R.layout.session_rename_dialog, null);
		// Expects the "ArgSessionName" argument. The message is the rename_session string, a
		// space, then the current name.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Both button listeners keep this fragment as owner.
		builder.setView(dialogView)
				.setTitle(R.string.rename)
				.setMessage(
						getString(R.string.rename_session) + " " + sessionName)
				.setPositiveButton(R.string.ok, new RenameConfirmListener(this))
				.setNegativeButton(R.string.cancel, new RenameCancelListener(this));
		return builder.create();
	}
}
