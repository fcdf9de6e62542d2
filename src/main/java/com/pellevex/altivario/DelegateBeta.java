package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click listener that keeps a typed reference to its FeedbackRequestDialog.
 */
class DelegateBeta extends IndexClickListener {
    final FeedbackRequestDialog owner;

    DelegateBeta(FeedbackRequestDialog host) {
        super(host);
        owner = host;
    }
}
