/*
 * Click listener for a DisclaimerDialog; it passes the dialog to IndexClickListener and keeps it
 * as host.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class DisclaimerOkListener extends IndexClickListener {
    final DisclaimerDialog host;

    DisclaimerOkListener(DisclaimerDialog host) {
        super(host);
        this.host = host;
    }

}
