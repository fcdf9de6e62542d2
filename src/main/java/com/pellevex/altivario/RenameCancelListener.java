/*
 * Negative button listener that passes SessionRenameDialog to IndexClickListener and keeps its own
 * reference.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class RenameCancelListener extends IndexClickListener {

	final SessionRenameDialog owner;

	RenameCancelListener(SessionRenameDialog owner) {
		super(owner);
		this.owner = owner;
	}

}
