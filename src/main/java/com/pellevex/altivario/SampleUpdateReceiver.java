/*
 * Stores altitude broadcasts as sample rows for the current session. A row is written at session
 * start, after a checkpoint change, or when both the elevation change and the time since the last
 * stored row pass the configured thresholds.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

class SampleUpdateReceiver extends BroadcastReceiver {
    final SessionManager recorder;
    final AppPreferences settings;

    SampleUpdateReceiver(SessionManager recorder, AppPreferences settings) {
        this.recorder = recorder;
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long realTime = intent.getLongExtra("ALT_CHGD_RTS", 0);
        long absoluteTime = intent.getLongExtra("ALT_CHGD_ATS", 0);
        long wallClock = intent.getLongExtra("ALT_CHGD_WC", 0);
        float pressure = intent.getFloatExtra("ALT_CHGD_P", 0);
        float altitude = intent.getFloatExtra("ALT_CHGD_A", 0);

        // Because && binds tighter than ||, either flag alone forces a write; otherwise the change
        // must exceed the delta (default 2.0) and the realTime gap must reach the rate (default
        // 30000). For example, a 3-unit change after 10000 is skipped.
        if (recorder.sessionStarted || recorder.checkpointChanged || Math.abs(altitude - recorder.lastElevation) > settings.getFloat("record_update_delta", 2.0f) && Math.abs(realTime - recorder.lastTime) >= (settings.getFloat("record_update_rate", 30000.0f))) {

            ContentValues values = new ContentValues();

            values.put("rtime", realTime);
            values.put("atime", absoluteTime);
            values.put("wclock", wallClock);
            values.put("pressure", pressure);
            values.put("elevation", altitude);
            values.put("sessionId", SessionManager.currentSessionId);


            SessionManager.writeDb.insert("samples", null, values);

            recorder.lastElevation = altitude;
            recorder.lastTime = realTime;
            recorder.sessionStarted = false;
            recorder.checkpointChanged = false;
        }

        if(intent.getBooleanExtra("REL_WK_LCK", true)) {
            ElevationReadingService.releaseWakeLock();
        }
    }
}
