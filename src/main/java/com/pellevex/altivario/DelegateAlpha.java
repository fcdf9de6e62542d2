package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click listener that keeps a typed reference to its DelegateHost.
 */
class DelegateAlpha extends IndexClickListener {
    final DelegateHost owner;

    DelegateAlpha(DelegateHost host) {
        super(host);
        owner = host;
    }
}
