/*
 * Stores and queries recording sessions, their checkpoints and elevation samples in a SQLite
 * database, and drives the session lifecycle. Static fields hold the database handles, current
 * session id, pause accounting and broadcast receiver for all instances. The first instance opens
 * the database, and the first one to see the -3 marker resolves the open session from the table.
 * startSession inserts a session with start and live checkpoints and registers for elevation
 * broadcasts. pauseSession, resumeSession and stopSession update the state column and add
 * checkpoints, and stopSession unregisters. querySample with closeCursor false must precede
 * nextSample, because both share the instance cursor.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;

public class SessionManager {
  /**
   * Shared by every instance and opened once, by the first constructor call.
   */
  static SQLiteDatabase writeDb;
  private static CsvExportTask exportTask;
  private static int customCheckpointCount;
  private static int resumeCount;
  /**
   * -3 means not yet resolved. -1 means no open session, and -2 means several rows are recording
   * or paused, per findRecoverableSession.
   */
  static long currentSessionId = -3;
  /**
   * Registered at most once by startSession and cleared by stopSession.
   */
  private static BroadcastReceiver elevationReceiver = null;
  private static SQLiteDatabase readDb;
  private static boolean dbOpened = false;
  static ExportListener exportListener;
  /**
   * Pause time of the current session in elapsedRealtime milliseconds: reset by startSession,
   * increased by resumeSession.
   */
  private static long pausedMillis;
  /**
   * elapsedRealtime at the latest pause, read by resumeSession and by elapsedSeconds for paused
   * sessions.
   */
  private static long pauseStartMillis;
  boolean checkpointChanged;
  Context context;
  float lastElevation;
  long lastTime;
  boolean sessionStarted;
  private DatabaseHelper dbHelper;
  /**
   * Left open and positioned by querySample when closeCursor is false, so nextSample can continue
   * from it.
   */
  private Cursor cursor;

  public SessionManager(Context context) {
    this.context = context;
    // A helper is built per instance, but the handles below are taken only on the first
    // construction.
    dbHelper = new DatabaseHelper(context, "altivario.db", null, 1);
    if (!dbOpened) {
      writeDb = dbHelper.getWritableDatabase();
      readDb = dbHelper.getReadableDatabase();
      dbOpened = true;
    }

    if (currentSessionId == -3) {
      currentSessionId = findRecoverableSession();
    }

    // Float.MAX_VALUE is the sentinel this class uses for a missing elevation.
    lastElevation = Float.MAX_VALUE;
  }

  // First sample at or after the given time, else the last sample before it
  private ElevationSample querySample(long sessionId, long start, boolean closeCursor) {
    ElevationSample result = null;
    // Ascending order makes the first row the earliest sample at or after start.
    cursor = readDb.query("samples", null, "sessionId == " + sessionId + " AND rtime >= " + start, null, null, null, "rtime ASC");
    if (cursor.getCount() != 0) {
      cursor.moveToFirst();
      result = new ElevationSample(
        cursor.getLong(cursor.getColumnIndex("rtime")), cursor.getLong(cursor.getColumnIndex("atime")), cursor.getLong(cursor.getColumnIndex("wclock")),
        cursor.getFloat(cursor.getColumnIndex("pressure")), cursor.getFloat(cursor.getColumnIndex("elevation"))
      );
    } else {
      cursor.close();
      // Ascending order again, so moveToLast picks the latest sample before start. With samples at
      // 100 and 200, start 150 returns 200, and start 250 falls through here and also returns 200.
      cursor = readDb.query("samples", null, "sessionId == " + sessionId + " AND rtime <= " + start, null, null, null, "rtime ASC");
      if (cursor.getCount() != 0) {
        cursor.moveToLast();
        result = new ElevationSample(
          cursor.getLong(cursor.getColumnIndex("rtime")), cursor.getLong(cursor.getColumnIndex("atime")), cursor.getLong(cursor.getColumnIndex("wclock")),
          cursor.getFloat(cursor.getColumnIndex("pressure")), cursor.getFloat(cursor.getColumnIndex("elevation"))
        );
      }
    }

    // Without closing, the cursor stays on the returned row. When both queries were empty it is
    // open but empty, which callers must close.
    if (closeCursor) {
      cursor.close();
    }

    return result;
  }

  private void insertCheckpoint(Checkpoint checkpoint, long sessionId) {
    ContentValues values = new ContentValues();
    values.put("name", checkpoint.getLabel());
    values.put("type", checkpoint.getType());
    // Checkpoint start goes to the time column and its end to wclock. createCheckpoint fills these
    // with elapsedRealtime and wall-clock millis.
    values.put("time", checkpoint.getStart());
    values.put("wclock", checkpoint.getEnd());
    values.put("sessionId", sessionId);
    writeDb.insert("checkpoints", null, values);
  }

  float elevationAt(long sessionId, long relativeTime) {
    ElevationSample sample = querySample(sessionId, relativeTime, true);
    // Float.MAX_VALUE when the session has no samples.
    return sample != null ? sample.getAltitude() : Float.MAX_VALUE;
  }

  float maxElevation(long sessionId, long start, long end) {
    return elevationExtreme(sessionId, start, end, "elevation DESC");
  }

  // Sums climbs between samples that exceed the threshold
  float cumulativeGain(long sessionId, long start, long end, float threshold) {
    float accumulated = 0.0f;

    Cursor query = readDb.query("samples", new String[] {"elevation"}, "sessionId == " + sessionId + " AND rtime >= " + start + " AND rtime <= " + end, null, null, null, "rtime ASC");
    if (query.getCount() != 0) {
      query.moveToFirst();
      float last = query.getFloat(query.getColumnIndex("elevation"));

      while (query.moveToNext()) {
        float current = query.getFloat(query.getColumnIndex("elevation"));
        // last moves only when a change exceeds the threshold, so small steps build up until they
        // pass it. A large drop moves the baseline without adding: with threshold 4, samples 100,
        // 103, 106, 101 give 6.
        if (Math.abs(current - last) > threshold) {
          if (current > last + threshold) {
            accumulated = accumulated + (current - last);
          }

          last = current;
        }
      }
    }

    query.close();
    return accumulated;
  }

  float elevationExtreme(long sessionId, long start, long end, String order) {
    // Returned unchanged when no sample falls in the range. It relies on the exact order string,
    // so any other order text starts at Float.MAX_VALUE.
    float value = order.equals("elevation DESC") ? -Float.MAX_VALUE : Float.MAX_VALUE;

    Cursor query = readDb.query("samples", new String[] {"elevation"}, "sessionId == " + sessionId + " AND rtime >= " + start + " AND rtime <= " + end, null, null, null, order);
    if (query.getCount() != 0) {
      query.moveToFirst();
      // With the sort applied, the first row is the maximum or minimum.
      value = query.getFloat(query.getColumnIndex("elevation"));
    }

    query.close();
    return value;
  }

  /**
   * State 1 is recording, 2 paused and 0 stopped, read from the session's row. Without
   * includeTotal, pauses are subtracted: those of the current session as counted, those of another
   * session from its pause checkpoints that a resume followed.
   * Example: start 1000, now 61000, paused 20000 gives 40 s.
   */
  long elapsedSeconds(long sessionId, boolean includeTotal) {
    long elapsedMillis = 0L;
    int state = findSession(sessionId).getRecordingState();
    // Local copy of the static total; replaced below for any session other than the current one.
    long pausedMillis = SessionManager.pausedMillis;

    if (sessionId != currentSessionId) {
      String id = String.valueOf(sessionId);
      // Pause time is the sum of resume times minus the sum of pause times before the last resume.
      // Pause at 10000 and resume at 15000 give 5000. A pause with no later resume is not counted.
      Cursor query = readDb.rawQuery("SELECT (SELECT IFNULL(SUM(time), 0) FROM checkpoints WHERE sessionId = ? AND type = 2)"
        + " - (SELECT IFNULL(SUM(time), 0) FROM checkpoints WHERE sessionId = ? AND type = 1 AND time < (SELECT IFNULL(MAX(time), 0) FROM checkpoints WHERE sessionId = ? AND type = 2))",
        new String[] {id, id, id});
      query.moveToFirst();
      pausedMillis = query.getLong(0);
      query.close();
    }

    if (includeTotal) {
      elapsedMillis = state == 1
        ? SystemClock.elapsedRealtime() - startCheckpoint(sessionId).getStart()
        : endCheckpoint(sessionId).getStart() - startCheckpoint(sessionId).getStart();
    } else {
      elapsedMillis = state == 1
        ? SystemClock.elapsedRealtime() - pausedMillis - startCheckpoint(sessionId).getStart()
        : (state == 2
          ? pauseStartMillis - pausedMillis - startCheckpoint(sessionId).getStart()
          : endCheckpoint(sessionId).getStart() - pausedMillis - startCheckpoint(sessionId).getStart());
    }

    // Integer division drops the leftover milliseconds, e.g. 40999 ms gives 40.
    return elapsedMillis / 1000L;
  }

  Cursor querySessions() {
    return readDb.query("sessions", null, null, null, null, null, "_id DESC");
  }

  ElevationSample nextSample(boolean closeCursor) {
    ElevationSample result = null;
    // Returns null at the end of the cursor; it needs a prior querySample call that left the
    // cursor open.
    if (cursor.moveToNext()) {
      result = new ElevationSample(
        cursor.getLong(cursor.getColumnIndex("rtime")), cursor.getLong(cursor.getColumnIndex("atime")), cursor.getLong(cursor.getColumnIndex("wclock")),
        cursor.getFloat(cursor.getColumnIndex("pressure")), cursor.getFloat(cursor.getColumnIndex("elevation"))
      );
    }

    if (closeCursor) {
      cursor.close();
    }

    return result;
  }

  Checkpoint createCheckpoint(int type, long sessionId) {
    // Two clocks: elapsedRealtime becomes the checkpoint start and wall-clock millis its end.
    long checkpointTime = SystemClock.elapsedRealtime();
    long finalTime = System.currentTimeMillis();
    String label = "";

    switch (type) {
      case 1:
        // Pause and resume share resumeCount, which resumeSession increments only after its resume
        // checkpoint, so pause n pairs with resume n.
        label = context.getString(R.string.chkpt_pause) + " " + resumeCount;
        break;
      case 2:
        label = context.getString(R.string.chkpt_resume) + " " + resumeCount;
        break;
      case 0:
        label = context.getString(R.string.chkpt_start);
        break;
      case 3:
        label = context.getString(R.string.chkpt_end);
        break;
      case 4:
        label = context.getString(R.string.chkpt_live);
        // Long.MAX_VALUE makes the live checkpoint sort last by time and lets ranges ending at it
        // include every later sample.
        checkpointTime = Long.MAX_VALUE;
        finalTime = Long.MAX_VALUE;
        break;
      default:
        label = context.getString(R.string.chkpt_custom) + " " + customCheckpointCount;
        customCheckpointCount++;
    }

    Checkpoint checkpoint = new Checkpoint(context, type, checkpointTime, finalTime, label);
    insertCheckpoint(checkpoint, sessionId);
    checkpointChanged = true;
    return checkpoint;
  }

  /**
   * index is a row position in the given cursor, e.g. a dialog item index. An empty cursor yields
   * a default Checkpoint.
   */
  Checkpoint checkpointAt(Cursor cursor, int index) {
    Checkpoint checkpoint = null;
    if (cursor.getCount() != 0) {
      cursor.moveToPosition(index);
      long start = cursor.getLong(cursor.getColumnIndex("time"));
      long end = cursor.getLong(cursor.getColumnIndex("wclock"));
      String label = cursor.getString(cursor.getColumnIndex("name"));
      int type = cursor.getInt(cursor.getColumnIndex("type"));
      checkpoint = new Checkpoint(context, type, start, end, label);
    } else {
      checkpoint = new Checkpoint(context);
    }

    return checkpoint;
  }

  void deleteSession(long sessionId) {
    // Samples and checkpoints are removed before the session row they belong to.
    writeDb.delete("samples", "sessionId == " + sessionId, null);
    writeDb.delete("checkpoints", "sessionId == " + sessionId, null);
    writeDb.delete("sessions", "_id == " + sessionId, null);
  }

  void startExport(long sessionId, ExportListener listener) {
    // Listener and task are static, so cancelExport acts on the most recently started export.
    exportListener = listener;
    exportTask = new CsvExportTask(this);
    exportTask.startExport(sessionId);
  }

  void renameSession(long sessionId, String name) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    writeDb.update("sessions", values, "_id == " + sessionId, null);
  }

  float pressureAt(long sessionId, long relativeTime) {
    ElevationSample sample = querySample(sessionId, relativeTime, true);
    // Float.MAX_VALUE when the session has no samples.
    return sample != null ? sample.getPressure() : Float.MAX_VALUE;
  }

  float minElevation(long sessionId, long start, long end) {
    return elevationExtreme(sessionId, start, end, "elevation ASC");
  }

  // Sums descents between samples that exceed the threshold (negative result)
  float cumulativeLoss(long sessionId, long start, long end, float threshold) {
    float accumulated = 0.0f;

    Cursor query = readDb.query("samples", new String[] {"elevation"}, "sessionId == " + sessionId + " AND rtime >= " + start + " AND rtime <= " + end, null, null, null, "rtime ASC");
    if (query.getCount() != 0) {
      query.moveToFirst();
      float last = query.getFloat(query.getColumnIndex("elevation"));

      while (query.moveToNext()) {
        float current = query.getFloat(query.getColumnIndex("elevation"));
        if (Math.abs(current - last) > threshold) {
          // Mirror of cumulativeGain: only drops below last minus threshold add, so the sum is
          // zero or negative. With threshold 4, samples 100, 97, 94 give -6.
          if (current < last - threshold) {
            accumulated = accumulated + (current - last);
          }

          last = current;
        }
      }
    }

    query.close();
    return accumulated;
  }

  Session findSession(long sessionId) {
    Cursor query;
    // -1 selects the newest session by _id, the first row of a descending sort. An unmatched id
    // yields Session.createEmpty().
    if (sessionId == -1L) {
      query = readDb.query("sessions", null, null, null, null, null, "_id DESC");
    } else {
      query = readDb.query("sessions", null, "_id == " + sessionId, null, null, null, null);
    }

    Session session;
    if (query.getCount() != 0) {
      query.moveToFirst();
      session = new Session(
        query.getString(query.getColumnIndex("name")), query.getString(query.getColumnIndex("date")), query.getInt(query.getColumnIndex("state")),
        query.getLong(query.getColumnIndex("_id"))
      );
    } else {
      session = Session.createEmpty();
    }

    query.close();
    return session;
  }

  Checkpoint findCheckpoint(int type, long sessionId) {
    Checkpoint checkpoint = null;

    // Sorted by time, so the earliest checkpoint of that type wins. Without a match, a default
    // Checkpoint is returned.
    Cursor query = readDb.query("checkpoints", null, "sessionId == " + sessionId + " AND type == " + type, null, null, null, "time");
    if (query.getCount() != 0) {
      query.moveToFirst();
      long start = query.getLong(query.getColumnIndex("time"));
      long end = query.getLong(query.getColumnIndex("wclock"));
      String name = query.getString(query.getColumnIndex("name"));
      query.close();
      checkpoint = new Checkpoint(context, type, start, end, name);
    } else {
      query.close();
      checkpoint = new Checkpoint(context);
    }

    return checkpoint;
  }

  String formatElapsed(long sessionId, boolean includeTotal) {
    long elapsed = elapsedSeconds(sessionId, includeTotal);
    // Example: 3725 s gives 1 hour, 2 minutes and 5 seconds, formatted "01:02:05"; hours above 99
    // simply widen the first field.
    int hours = (int) elapsed / 3600;
    int minutes = (int) (elapsed - (hours * 3600)) / 60;
    int seconds = (int) elapsed % 60;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }

  void cancelExport() {
    if (exportTask != null) {
      exportTask.cancelExport();
    }
  }

  Cursor listCheckpoints(long sessionId) {
    // Leaves out the type 4 live checkpoint, which has Long.MAX_VALUE times.
    return readDb.query("checkpoints", null, "sessionId == " + sessionId + " AND type != 4", null, null, null, "time");
  }

  ElevationSample sampleFrom(long sessionId, long relativeTime) {
    return querySample(sessionId, relativeTime, true);
  }

  ElevationSample firstSample(long sessionId, boolean closeCursor) {
    // Start 0 gives the earliest sample with a non-negative rtime.
    return querySample(sessionId, 0L, closeCursor);
  }

  boolean startSession() {
    // Refuses when one session is recording or paused, and also when several are (-2).
    if (findRecoverableSession() == -1) {
      AppPreferences prefs = new AppPreferences(context);

      Time now = new Time();
      now.setToNow();

      ContentValues values = new ContentValues();
      values.put("name", context.getString(R.string.live));
      values.put("date", now.toMillis(false));
      values.put("state", 1);
      // SQLiteDatabase.insert returns the new row id, or -1 on error.
      currentSessionId = writeDb.insert("sessions", null, values);
      pausedMillis = 0L;

      // Start, then live, so the live row follows start in time order.
      createCheckpoint(0, currentSessionId);
      createCheckpoint(4, currentSessionId);

      customCheckpointCount = 1;
      resumeCount = 1;
      sessionStarted = true;

      IntentFilter filter = new IntentFilter("com.pellevex.altivario.action.ELEVATION_CHANGED");

      // The guard keeps later sessions from registering a second receiver while one is registered.
      if (elevationReceiver == null) {
        elevationReceiver = new SampleUpdateReceiver(this, prefs);
        LocalBroadcastManager.getInstance(context).registerReceiver(elevationReceiver, filter);
      }

      return true;
    } else {
      return false;
    }
  }

  float slopeAt(long sessionId, long relativeTime) {
    float slope = Float.MAX_VALUE;
    // The cursor is kept open so nextSample can read the row after this one.
    ElevationSample sample = querySample(sessionId, relativeTime, false);

    if (sample != null) {
      float start = sample.getAltitude();
      ElevationSample nextSample = nextSample(true);

      if (nextSample != null) {
        // Rise over time measured from the requested time. Samples at 1000 (50) and 2000 (52),
        // asked at 1000, give 0.002 per millisecond. A fallback sample before the requested time
        // has no next row, so the result stays Float.MAX_VALUE.
        slope = (nextSample.getAltitude() - start) / (nextSample.getRelativeTime() - relativeTime);
      }
    } else {
      // querySample left an empty cursor open because closeCursor was false.
      cursor.close();
    }

    return slope;
  }

  Cursor queryCheckpoints(long sessionId) {
    // Unlike listCheckpoints, this includes the live checkpoint.
    return readDb.query("checkpoints", null, "sessionId == " + sessionId, null, null, null, "time");
  }

  void pauseSession() {
    pauseStartMillis = SystemClock.elapsedRealtime();

    ContentValues values = new ContentValues();
    values.put("state", 2);
    writeDb.update("sessions", values, "_id == " + currentSessionId, null);
    createCheckpoint(1, currentSessionId);
  }

  Checkpoint startCheckpoint(long sessionId) {
    return findCheckpoint(0, sessionId);
  }

  void resumeSession() {
    // Adds this pause's length: pause at 50000 and resume at 62000 add 12000.
    pausedMillis += SystemClock.elapsedRealtime() - pauseStartMillis;

    ContentValues values = new ContentValues();
    values.put("state", 1);
    writeDb.update("sessions", values, "_id == " + currentSessionId, null);
    createCheckpoint(2, currentSessionId);

    resumeCount++;
  }

  Checkpoint endCheckpoint(long sessionId) {
    return findCheckpoint(3, sessionId);
  }

  void stopSession() {
    Cursor query = readDb.query("sessions", new String[] {"date", "name"}, "_id == " + currentSessionId, null, null, null, null);
    ContentValues values = new ContentValues();

    if (query.getCount() == 1) {
      query.moveToFirst();

      Time sessionTime = new Time();
      // The stored session date set on the next line replaces this value.
      sessionTime.setToNow();
      sessionTime.set(query.getLong(query.getColumnIndex("date")));

      String formattedTime = sessionTime.format("%Y%m%d_%H%M%S");
      String rawName = query.getString(query.getColumnIndex("name"));
      String activeName = context.getString(R.string.live);
      // Only a session still carrying the default live name is renamed to its start date and time.
      if (rawName.equals(activeName)) {
        values.put("name", formattedTime);
      }
    }

    values.put("state", 0);
    writeDb.update("sessions", values, "_id == " + currentSessionId, null);
    createCheckpoint(3, currentSessionId);

    // -1 marks no current session, so isRecording turns false and the constructor does not
    // re-resolve.
    currentSessionId = -1L;
    query.close();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(elevationReceiver);
    elevationReceiver = null;
  }

  long getCurrentSessionId() {
    return currentSessionId;
  }

  int getSessionState() {
    // Returns 0 when currentSessionId matches no row, e.g. -1 after a stop.
    Cursor query = readDb.query("sessions", new String[] {"state"}, "_id == " + currentSessionId, null, null, null, null);
    int result = 0;

    if (query.getCount() == 1) {
      query.moveToFirst();
      result = query.getInt(query.getColumnIndex("state"));
    }

    query.close();
    return result;
  }

  boolean isRecording() {
    // Also true while paused, since the id stays non-negative; false for -1, -2 and -3.
    return currentSessionId >= 0L;
  }

  long findActiveSession() {
    Cursor query = readDb.query("sessions", new String[] {"_id"}, "state == 1", null, null, null, null);
    long result;

    // Only recording rows count here: -1 when none, -2 when several.
    if (query.getCount() == 1) {
      query.moveToFirst();
      result = query.getLong(query.getColumnIndex("_id"));
    } else {
      result = query.getCount() == 0 ? -1L : -2;
    }

    query.close();
    return result;
  }

  long findRecoverableSession() {
    // Recording and paused rows both count: -1 when none, -2 when several.
    Cursor query = readDb.query("sessions", new String[] {"_id"}, "state == 1 OR state == 2", null, null, null, null);
    long sessionId;

    if (query.getCount() == 1) {
      query.moveToFirst();
      sessionId = query.getLong(query.getColumnIndex("_id"));
    } else {
      sessionId = query.getCount() == 0 ? -1L : -2;
    }

    query.close();
    return sessionId;
  }

  void closeStaleSessions() {
    // Marks every recording or paused session stopped, without adding end checkpoints.
    Cursor query = writeDb.query("sessions", new String[] {"_id"}, "state == 1 OR state == 2", null, null, null, null);

    if (query.getCount() != 0) {
      query.moveToFirst();

      do {
        long sessionId = query.getLong(query.getColumnIndex("_id"));
        ContentValues values = new ContentValues();
        values.put("state", 0);
        writeDb.update("sessions", values, "_id=" + sessionId, null);
      } while (query.moveToNext());
    }

    query.close();
    // Resetting to -1 rather than -3 keeps later constructors from resolving a session again.
    currentSessionId = -1L;
  }
}
