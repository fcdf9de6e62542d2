/*
 * Positive-button listener of DeleteSessionDialog, keeping the dialog and otherwise acting as the
 * IndexClickListener built from it.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class DeleteConfirmListener extends IndexClickListener
{
  final DeleteSessionDialog dialog;

  DeleteConfirmListener(DeleteSessionDialog dialog)
  {
    super(dialog);
    this.dialog = dialog;
  }
}
