/*
 * Builds the yes/no dialog that confirms deleting a session, naming the session in the message and
 * giving the two buttons to DeleteConfirmListener and DeleteCancelListener.
 */
package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.pellevex.util.DialogCallbackFragment;

public class DeleteSessionDialog extends DialogCallbackFragment
{
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState)
	  {
	    // The fragment needs arguments with an ArgSessionName entry; getArguments returns null
	    // when none were set.
	    String sessionName = this.getArguments().getString("ArgSessionName");

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setTitle(R.string.delete).setMessage(this.getString(R.string.delete_session) + " " + sessionName + " ?").setPositiveButton(R.string.yes, new DeleteConfirmListener(this)).setNegativeButton(R.string.no, new DeleteCancelListener(this));

	    return builder.create();
	  }

}
