/*
 * Positive button listener that passes SessionRenameDialog to IndexClickListener and keeps its own
 * reference.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class RenameConfirmListener extends IndexClickListener {

	final SessionRenameDialog owner;

	RenameConfirmListener(SessionRenameDialog owner) {
		super(owner);
		this.owner = owner;
	}


}
