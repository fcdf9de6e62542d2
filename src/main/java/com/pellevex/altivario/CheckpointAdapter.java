/*
 * Binds each checkpoint row of a cursor to a list row, choosing an icon from the checkpoint type
 * and showing either a clock time or a fixed "now" label. The picker fragment supplies the cursor,
 * and this adapter reads its type, name and wclock columns directly.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class CheckpointAdapter extends SimpleCursorAdapter {
  final CheckpointPickerFragment owner;

  public CheckpointAdapter(CheckpointPickerFragment fragment, Context context, int layout, Cursor c, String[] from, int[] to,
    int flags) {
    super(context, layout, c, from, to, flags);
    owner = fragment;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ImageView iconView = (ImageView) view.findViewById(R.id.chkp_list_row_icon);
    // Types with no case below, such as custom checkpoints, keep this generic icon.
    int iconId = R.drawable.chkpt;

    switch (cursor.getInt(cursor.getColumnIndex("type"))) {
      case 1:
        iconId = R.drawable.pause;
        break;
      case 2:
      // Resume (2) shares the start icon with start (0).
      case 0:
        iconId = R.drawable.start;
        break;
      case 3:
        iconId = R.drawable.stop;
        break;
      case 4:
        iconId = R.drawable.live;
        break;
    } 

    iconView.setImageResource(iconId);

    TextView nameView = (TextView) view.findViewById(R.id.chkp_list_row_name);

    nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
    TextView dateView = (TextView) view.findViewById(R.id.chkp_list_row_date);

    String date;
    // Live checkpoints are stored with Long.MAX_VALUE times by SessionManager.createCheckpoint, so
    // a fixed label replaces the clock.
    if (cursor.getInt(cursor.getColumnIndex("type")) == 4) {
      date = context.getString(R.string.now);
    } else {
      Time wclock = new Time();
      // The wclock column holds wall-clock milliseconds; the format shows 24-hour hour and minute,
      // e.g. 14:05.
      wclock.set(cursor.getLong(cursor.getColumnIndex("wclock")));
      date = wclock.format("%H:%M");
    }

    dateView.setText(date);
  }
}
