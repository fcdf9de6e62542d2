/*
 * Positive-button listener for CongratsDialog. It holds the dialog but does nothing on click, so
 * the dialog's own onDismiss handles the close.
 */
package com.pellevex.altivario;

import android.content.DialogInterface;

class CongratsClickListener implements DialogInterface.OnClickListener
{
    final CongratsDialog dialog;
    
    CongratsClickListener(CongratsDialog dialog)
    {
    	this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
