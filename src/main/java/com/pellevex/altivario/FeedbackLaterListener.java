package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

/**
 * Later button listener that keeps a typed reference to its FeedbackRequestDialog.
 */
class FeedbackLaterListener extends IndexClickListener {
    final FeedbackRequestDialog owner;

    FeedbackLaterListener(FeedbackRequestDialog host) {
        super(host);
        owner = host;
    }
}
