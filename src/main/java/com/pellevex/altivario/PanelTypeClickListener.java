package com.pellevex.altivario;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pellevex.util.DataClickListener;

/**
 * Row listener of PanelTypeDialog that passes the chosen row index on as the dialog's data, unless
 * the row is pro-only and pro is off.
 */
class PanelTypeClickListener extends DataClickListener
{
	final PanelTypeDialog dialog;
	
	PanelTypeClickListener(PanelTypeDialog dialog)
	{
		super(dialog);
		this.dialog = dialog;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Rows 0 to 5 are open to everyone. Row 6 without pro, for example, only shows a toast and
        // skips both setData and the parent handler.
        if (this.dialog.proVersion || which <= 5)
        {
        	this.dialog.setData(which);
        	super.onClick(dialog, which);
        }
        else
        {
        	Toast.makeText(this.dialog.getActivity(), R.string.pro_version_only, Toast.LENGTH_SHORT).show();
        }
    }
}
