package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Click listener that keeps a typed reference to its FeedbackRequestDialog.
 */
class DelegateAlpha extends IndexClickListener {
    final FeedbackRequestDialog owner;

    DelegateAlpha(FeedbackRequestDialog host) {
        super(host);
        owner = host;
    }
}
