/*
 * Receives altitude-change broadcasts and copies the time, pressure and altitude extras into three
 * text views of the test activity it was built with, one value per view.
 */
package com.pellevex.altivario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

class AltitudeChangeReceiver extends BroadcastReceiver {
    final ElevationServiceTestActivity activity;

    AltitudeChangeReceiver(ElevationServiceTestActivity elevationServiceTestActivity) {
        activity = elevationServiceTestActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as zero, so a broadcast without them still shows "time: 0",
        // "pressure: 0.0" and "altitude: 0.0".
        long time = intent.getLongExtra("ALT_CHGD_RTS", 0L);
        float pressure = intent.getFloatExtra("ALT_CHGD_P", 0.0f);
        float altitude = intent.getFloatExtra("ALT_CHGD_A", 0.0f);

        ((TextView) activity.findViewById(R.id.textView1)).setText("time: " + time);
        ((TextView) activity.findViewById(R.id.textView2)).setText("pressure: " + pressure);
        ((TextView) activity.findViewById(R.id.textView3)).setText("altitude: " + altitude);
    }
}
