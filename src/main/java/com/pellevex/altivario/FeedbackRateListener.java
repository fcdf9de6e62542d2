package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Rate button listener that keeps a typed reference to its FeedbackRequestDialog.
 */
class FeedbackRateListener extends IndexClickListener {
    final FeedbackRequestDialog owner;

    FeedbackRateListener(FeedbackRequestDialog host) {
        super(host);
        owner = host;
    }
}
