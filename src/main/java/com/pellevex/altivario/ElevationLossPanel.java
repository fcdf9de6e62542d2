/*
 * Panel showing cumulative descent between its start and end checkpoints, in meters or feet, as a
 * negative number. It recomputes from stored samples through SessionManager.cumulativeLoss when
 * readings load or arrive, and on each new valid sample while either bounding checkpoint is live.
 * The display unit comes from preferences and can change at runtime.
 */
package com.pellevex.altivario;

import android.content.Context;

public class ElevationLossPanel extends CheckpointPanelView {
  /**
   * Each array except rangeLabels is indexed by display unit, 0 or 1.
   */
  private static final String[] placeholders = { "-----", "-----" };
  private static final String[] worstCaseValues = { "99999", "99999" };
  /**
   * Indexed by sample state, not unit; its two entries cover the states below valid.
   */
  private static final String[] rangeLabels = { "<MIN", ">MAX" };
  private static final String[] unitSuffixes = { " m", " ft" };
  private static final String[] valueFormats = { "%d", "%d" };
  private float updateDelta;
  private boolean resetPending;
  private float loss;
  private int unit;
  private float updateRate;
  private AppPreferences prefs;

  public ElevationLossPanel(Context context, Session session) {
    super(context, true, session);
    prefs = new AppPreferences(context);
    unit = prefs.getInt("elevation_display_unit", 0);
    setWorstCaseValue(worstCaseValues[unit]);
    setName(context.getString(R.string.panel_elevation_loss_cum_short) + unitSuffixes[unit]);
    loss = 0.0f;
    resetPending = true;
    updateDelta = prefs.getFloat("record_update_delta", 2.0f);
    updateRate = prefs.getFloat("record_update_rate", 30000.0f);
    bindSession(session);
  }

  private void computeLoss(long start, long end) {
    // The threshold is twice the update delta. With default 2.0, samples 100, 97, 94 give -6,
    // since 97 is within 4 of 100 but 94 is not.
    loss = database.cumulativeLoss(sessionId, start, end, 2.0f * updateDelta);
    setValue(
      Math.abs(loss) != Float.MAX_VALUE
        ? String.format(valueFormats[unit], (int) UnitConverter.toDisplayAltitude(loss, unit))
        : placeholders[unit]
    );
  }

  @Override
  protected void onStart() {
    loss = 0.0f;
    resetPending = true;
  }

  @Override
  protected void onSample(ElevationSample sample) {
    if (sample.getState() < ElevationSample.STATE_VALID) {
      setValue(rangeLabels[sample.getState()]);
    } else if (sample.getAltitude() != Float.MAX_VALUE && loss != Float.MAX_VALUE) {
      // Live checkpoints carry a Long.MAX_VALUE start, so the range then extends to the latest
      // sample.
      if (getEndCheckpoint().isLive() || getStartCheckpoint().isLive()) {
        computeLoss(getStartCheckpoint().getStart(), getEndCheckpoint().getStart());
      }
    } else {
      setValue(placeholders[unit]);
    }
  }

  @Override
  int getType() {
    return 8;
  }

  @Override
  protected void onReadingLoaded(Checkpoint checkpoint, SessionManager sessions) {
    computeLoss(getStartCheckpoint().getStart(), getEndCheckpoint().getStart());
  }

  @Override
  protected void onReadingInserted(Checkpoint checkpoint, SessionManager sessions) {
    computeLoss(getStartCheckpoint().getStart(), getEndCheckpoint().getStart());
  }

  @Override
  protected void onPreferenceChanged(String key, int value) {
    if (key.equals("elevation_display_unit")) {
      // Other keys are ignored, including the update delta used in the threshold.
      unit = value;
      setName(context.getString(R.string.panel_elevation_loss_cum_short) + unitSuffixes[unit]);
      setPanelValue(worstCaseValues[unit]);
    }
  }
}
