/*
 * Cancel-button listener for the checkpoint picker, keeping a typed reference to that picker.
 */
package com.pellevex.altivario;

import com.pellevex.util.IndexClickListener;

class CancelClickListener extends IndexClickListener {
  final CheckpointPickerFragment owner;

  CancelClickListener(CheckpointPickerFragment fragment) {
    super(fragment);
    owner = fragment;
  }
}
