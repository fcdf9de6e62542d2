/*
 * Cancel-button listener of PanelTypeDialog, acting as the IndexClickListener built from the
 * dialog.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class PanelTypeCancelListener extends IndexClickListener
{
    final PanelTypeDialog dialog;
    
	PanelTypeCancelListener(PanelTypeDialog dialog) 
	{
		super(dialog);
		this.dialog = dialog;
	}
}
