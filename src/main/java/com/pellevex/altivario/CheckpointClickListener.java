package com.pellevex.altivario;

import android.content.DialogInterface;
import com.pellevex.util.DataClickListener;

/**
 * Turns the clicked row into a Checkpoint and sets it as the owner's data before the base class handles
 * the click.
 */
class CheckpointClickListener extends DataClickListener {
  final CheckpointPickerFragment owner;

  CheckpointClickListener(CheckpointPickerFragment fragment) {
    super(fragment);
    owner = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The list position equals the cursor row, because the adapter is built on this same cursor.
    Checkpoint checkpoint = owner.sessions.checkpointAt(owner.checkpoints, which);
    owner.setData(checkpoint);
    super.onClick(dialog, which);
  }
}
