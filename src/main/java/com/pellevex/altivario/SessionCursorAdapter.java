/*
 * Binds each session cursor row to the list item's icon, date, time and name views, picking the
 * content by the row's "state" column. States 1 and 2 show a start or pause icon, with the current
 * session's elapsed time from the database and an empty time field. Any other state shows the
 * elevation icon, with the "date" column formatted as a date line and a time line. The name is set
 * for every row.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Simple adapter to bind a session to a view based on what Simple
 * Cursor Adapter does.
 *
 */
public class SessionCursorAdapter extends SimpleCursorAdapter {

	final SessionListFragment owner;

	public SessionCursorAdapter(SessionListFragment owner, Context context,int layout, Cursor c, String[] from, int[] to,int flags) {
		super(context, layout, c, from, to, flags);
		this.owner = owner;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// For states 1 and 2 the elapsed text comes from database.getCurrentSessionId(), not from
		// the row's own id.
		if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
			((ImageView) row.findViewById(R.id.session_list_row_icon))
			.setImageResource(R.drawable.start);
			((TextView) row.findViewById(R.id.session_list_row_date))
			.setText(owner.database.formatElapsed(owner.database.getCurrentSessionId(), false));
			((TextView) row.findViewById(R.id.session_list_row_time))
			.setText("");
		} else if (cursor.getInt(cursor.getColumnIndex("state")) == 2) {
			((ImageView) row.findViewById(R.id.session_list_row_icon))
			.setImageResource(R.drawable.pause);
			((TextView) row.findViewById(R.id.session_list_row_date))
			.setText(owner.database.formatElapsed(owner.database.getCurrentSessionId(), false));
			((TextView) row.findViewById(R.id.session_list_row_time))
			.setText("");

		} else {
			((ImageView) row.findViewById(R.id.session_list_row_icon))
			.setImageResource(R.drawable.elevation);

			Calendar date = new GregorianCalendar();
			// The column is read as milliseconds since the epoch and shown in the default time
			// zone.
			date.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
			// The day is padded to two digits and the year to four, so day 5 shows as 05. The
			// month is the default locale's short name.
			String dateStr = String.format("%02d %s %04d",
					date.get(Calendar.DAY_OF_MONTH),
					date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
					date.get(Calendar.YEAR));

			((TextView) row.findViewById(R.id.session_list_row_date))
			.setText(dateStr);

			// Uses the 24-hour clock with both fields padded, so 9:05 in the evening shows as
			// 21:05.
			dateStr = String.format("%02d:%02d", 
					date.get(Calendar.HOUR_OF_DAY),
					date.get(Calendar.MINUTE));

			((TextView) row.findViewById(R.id.session_list_row_time))
			.setText(dateStr);

		}
		((TextView) row.findViewById(R.id.session_list_row_name))
		.setText(cursor.getString(cursor.getColumnIndex("name")));
	}
}
