/*
 * Shows a dialog listing one session's checkpoints so the user can pick one. The session id comes
 * from the fragment arguments. onCreateDialog opens the checkpoint cursor, which the adapter
 * displays and CheckpointClickListener reads by row position, and onDestroy closes it.
 */
package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import com.pellevex.util.DialogCallbackFragment;

public class CheckpointPickerFragment extends DialogCallbackFragment {
  /**
   * Argument key under which callers pass the session id as a long.
   */
  static String sessionIdKey = "sessionId";
  SessionManager sessions;
  Cursor checkpoints;
  /**
   * Stays 0 when the fragment was created without arguments.
   */
  private long sessionId;

  public CheckpointPickerFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      sessionId = args.getLong(sessionIdKey);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    sessions = new SessionManager(getActivity());
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // The session being recorded also lists its live checkpoint
    if (sessions.getSessionState() != 0 && sessions.getCurrentSessionId() == sessionId) {
      // queryCheckpoints keeps the type 4 live row, while listCheckpoints drops it.
      checkpoints = sessions.queryCheckpoints(sessionId);
    } else {
      checkpoints = sessions.listCheckpoints(sessionId);
    }

    builder
      .setTitle(R.string.select_chkp)
      .setNegativeButton(R.string.cancel, new CancelClickListener(this))
      .setAdapter(new CheckpointAdapter(this, getActivity(), R.layout.checkpoint_list_row, checkpoints,
        new String[] {"name", "wclock"},
        new int[] {R.id.chkp_list_row_name, R.id.chkp_list_row_date}, 0),
        new CheckpointClickListener(this));

    return builder.create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null when no dialog was created. Otherwise the cursor stays open for the dialog's life
    // because the adapter and click listener read it.
    if (checkpoints != null) {
      checkpoints.close();
    }
  }
}
