package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click handler bound to an ExportProgressDialog, inherited from IndexClickListener.
 */
class ExportCancelListener extends IndexClickListener
{
  final ExportProgressDialog fragment;

  ExportCancelListener(ExportProgressDialog fragment)
  {
    super(fragment);
    this.fragment = fragment;
  }
}
