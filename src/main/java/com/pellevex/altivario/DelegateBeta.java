package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click listener that keeps a typed reference to its DelegateHost.
 */
class DelegateBeta extends IndexClickListener {
    final DelegateHost owner;

    DelegateBeta(DelegateHost host) {
        super(host);
        owner = host;
    }
}
