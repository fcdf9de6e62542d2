/*
 * Negative-button listener of DeleteSessionDialog, acting as the IndexClickListener built from the
 * dialog.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class DeleteCancelListener
  extends IndexClickListener
{
  final DeleteSessionDialog dialog;

  DeleteCancelListener(DeleteSessionDialog dialog)
  {
	super(dialog);
	this.dialog = dialog;
  }
}
