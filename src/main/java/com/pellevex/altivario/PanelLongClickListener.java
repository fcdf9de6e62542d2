/*
 * Long-click handler that PanelLayout sets on each panel. It removes the clicked view from the
 * layout and consumes the event by returning true.
 */
package com.pellevex.altivario;

import android.view.View;

class PanelLongClickListener
  implements View.OnLongClickListener
{
  final int panelType;
  final PanelLayout layout;

  PanelLongClickListener(PanelLayout panelLayout, int panelType)
  {
    layout = panelLayout;
    this.panelType = panelType;
  }

  @Override
  public boolean onLongClick(View view)
  {
    layout.removePanel(view, panelType);
    return true;
  }
}
