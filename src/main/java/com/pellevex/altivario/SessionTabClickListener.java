package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click handler bound to a SessionTabFragment, inherited from IndexClickListener.
 */
class SessionTabClickListener extends IndexClickListener
{
  final SessionTabFragment fragment;

  SessionTabClickListener(SessionTabFragment fragment)
  {
    super(fragment);
    this.fragment = fragment;
  }
}
