package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class CongratsDialog extends DialogFragment
{
	final SessionActivity activity;
	
	/**
	 * For the framework, which recreates the fragment after a rotation or a process restart.
	 */
	public CongratsDialog()
	{
		this(null);
	}

	CongratsDialog(SessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // The positive button's listener does nothing. Closing the dialog is what triggers
	    // onDismiss.
	    builder.setTitle(R.string.pro_upgrade_success).setIcon(R.drawable.appgratis).setMessage(R.string.congrats_pro_app_gratis).setPositiveButton(R.string.enjoy, new CongratsClickListener(this));
	
	    return builder.create();
	}
	
	/**
	 * Any dismissal, by button or back, schedules the activity's disclaimer. A dismissal that comes
	 * after a rotation has detached the dialog leaves it to the recreated activity.
	 */
	@Override
    public void onDismiss(DialogInterface dialog)
    {
    	if (getActivity() != null) ((SessionActivity) getActivity()).scheduleDisclaimer();
    }
}
