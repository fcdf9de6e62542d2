/*
 * Writes one recorded session to a CSV file in the app's external files directory on a background
 * thread, then hands the resulting path to the static export listener on the UI thread.
 * exportSession writes a header line and then walks the samples with firstSample and
 * nextSample(false) until nextSample returns null or the task is cancelled. Times are written as
 * seconds from the first sample's relative time. An empty path reports that nothing was written.
 */
package com.pellevex.altivario;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class CsvExportTask extends AsyncTask<Long, Void, String> {
    final SessionManager recorder;

    CsvExportTask(SessionManager recorder) {
        this.recorder = recorder;
    }

    /**
     * The offsets are in seconds with their fraction, e.g. 2500 ms gives "2.5".
     */
    private String formatSample(ElevationSample sample, long start) {
        return new SimpleDateFormat("yyyy-MMM-dd").format(new Date(sample.getWallClock())) + ',' +
                new SimpleDateFormat("HH:mm:ss").format(new Date(sample.getWallClock())) + ',' +
                Float.toString((sample.getRelativeTime() - start) / 1000f) + ',' +
                Float.toString((sample.getAbsoluteTime() - start) / 1000f) + ',' +
                Float.toString(sample.getPressure()) + ',' +
                Float.toString(sample.getAltitude());
    }

    void cancelExport() {
        // The loop in exportSession checks isCancelled between samples, so a cancelled export
        // stops before its next row.
        cancel(true);
    }

    void startExport(long sessionId) {
        this.execute(sessionId);
    }

    /**
     * An empty path means nothing was written: the session has no name or a recording state other
     * than 0, or writing failed.
     */
    protected String exportSession(Long... params) {
        long sessionId = params[0];
        BufferedWriter writer = null;
        Session s = recorder.findSession(sessionId);
        String absolutePath = "";

        if (s.getName().equals("") || s.getRecordingState() != 0) {
            return  absolutePath;
        }

        // FileWriter truncates any existing file with the same session name.
        File outputFile = new File(recorder.context.getExternalFilesDir(null), s.getName() + ".csv");
        absolutePath = outputFile.getAbsolutePath();

        try {
            writer = new BufferedWriter(new FileWriter(outputFile));

            writer.write(recorder.context.getString(R.string.dataExportHeader));
            writer.newLine();

            ElevationSample sample = recorder.firstSample(sessionId, false);
            if (sample != null) {
                // This becomes the origin for every row, so the first row always shows 0.0 in the
                // relative column.
                long startTime = sample.getRelativeTime();
                writer.write(formatSample(sample, startTime));
                writer.newLine();

                boolean finished = false;

                while(!this.isCancelled() && !finished) {
                    sample = recorder.nextSample(false);

                    if (sample == null) {
                        finished = true;
                    } else {
                        writer.write(formatSample(sample, startTime));
                        writer.newLine();
                    }
                }
            }

            // Reached after the loop, and also when the session has no samples or the export was
            // cancelled, but not when a write throws.
            recorder.nextSample(true);

        } catch (IOException e) {
            // Write errors are printed, and the empty path tells that the file was not written.
            e.printStackTrace();
            absolutePath = "";
        } finally {
            if(writer!=null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return absolutePath;
    }

    protected void notifyFinished(String result) {
        super.onPostExecute(result);

        // The listener is static, so it must be set on SessionManager before the task finishes.
        SessionManager.exportListener.onExportFinished(result);
    }

    @Override
    protected String doInBackground(Long... params) {
        return exportSession(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyFinished(result);
    }
}
