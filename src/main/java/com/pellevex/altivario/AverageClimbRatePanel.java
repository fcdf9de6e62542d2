/*
 * Shows the average climb rate between a panel's start and end checkpoints: the altitude
 * difference divided by the time difference, formatted for the climb rate unit chosen in
 * preferences. The unit index picks matching entries from four parallel string tables, so every
 * table must keep one entry per unit in the same order. The value is recomputed from stored
 * samples when readings are loaded or inserted. It is also recomputed from each incoming sample
 * while exactly one of the two checkpoints is live.
 */
package com.pellevex.altivario;

import android.content.Context;

public class AverageClimbRatePanel extends CheckpointPanelView {

  /**
   * Shown whenever a rate can't be computed. The table is indexed by unit, like the other tables.
   */
  private static final String[] PLACEHOLDER_VALUES = {"----", "-----", "----", "----", "----", "----"};
  private static final String[] WORST_CASE_VALUES = {"-9999", "-99.9", "-999", "-999", "-999", "-999"};
  private static final String[] UNIT_SUFFIXES = {" m/h", " m/s", " ft/min", " ft/s", " knots", " m/min"};
  private static final String[] VALUE_FORMATS = {"%.0f", "%.1f", "%.0f", "%.0f", "%.0f", "%.0f"};
  /**
   * Index into every unit table, from 0 to 5. A stored value outside that range would throw
   * ArrayIndexOutOfBoundsException on the first table lookup.
   */
  private int unit;
  private static final String[] OUT_OF_RANGE_LABELS = {"<MIN", ">MAX"};

  public AverageClimbRatePanel(Context context, Session session) {
    super(context, true,session);
    // Unit 1 is used when the preference has never been stored.
    unit = new AppPreferences(this.context).getInt("climb_rate_display_unit", 1);
    setWorstCaseValue(WORST_CASE_VALUES[unit]);
    setName(this.context.getString(R.string.panel_avg_climb_rate_short) + UNIT_SUFFIXES[unit]);
    bindSession(session);

  }

  @Override
  int getType() {
    return 5;
  }

  /**
   * Argument order matters because the rate is end minus start in both altitude and time, so a
   * descent yields a negative rate. Samples with equal times are rejected, which avoids dividing
   * by zero, and both samples must be STATE_VALID; in every other case the placeholder is shown.
   * Example: an altitude rise of 120 over a time span of 60 gives 2.0, which
   * UnitConverter.toDisplayRate then converts for the unit before VALUE_FORMATS rounds it.
   */
  private void updateClimbRate(ElevationSample start, ElevationSample end) {
    String val = PLACEHOLDER_VALUES[unit];

    if (start != null && end != null && end.getRelativeTime() != start.getRelativeTime() && end.getState() == ElevationSample.STATE_VALID && start.getState() == ElevationSample.STATE_VALID) {

      float elevDiff = end.getAltitude() - start.getAltitude();
      float timeDiff = end.getRelativeTime() - start.getRelativeTime();
      float climbRate = elevDiff / timeDiff;
      val = String.format(VALUE_FORMATS[unit], UnitConverter.toDisplayRate(climbRate, unit));
    }
    setValue(val);
  }

  @Override
  protected void onSample(ElevationSample s) {
    // When only the end checkpoint is live, the new sample acts as the end and the start sample is
    // looked up. When only the start is live, the roles swap. When both or neither are live, the
    // placeholder is shown.
    if (getEndCheckpoint().isLive() && !getStartCheckpoint().isLive()) {
      ElevationSample start = database.sampleFrom(sessionId, getStartCheckpoint().getStart());
      updateClimbRate(start, s);
    } else if (!getEndCheckpoint().isLive() && getStartCheckpoint().isLive()) {
      ElevationSample end = database.sampleFrom(sessionId, getEndCheckpoint().getStart());
      updateClimbRate(s, end);
    } else {
      setValue(PLACEHOLDER_VALUES[unit]);
    }
  }

  @Override
  protected void onReadingLoaded(Checkpoint relativeToCheckpoint, SessionManager sessions) {
    // Both samples come from the SessionManager passed in, looked up at each checkpoint's start.
    ElevationSample start = sessions.sampleFrom(sessionId, getStartCheckpoint().getStart());
    ElevationSample end = sessions.sampleFrom(sessionId, getEndCheckpoint().getStart());
    updateClimbRate(start, end);
  }

  @Override
  protected void onPreferenceChanged(String key, int value) {
    if (key.equals("climb_rate_display_unit")) {
      unit = value;
      // The panel title is rebuilt with the new unit's suffix.
      setName(context.getString(R.string.panel_avg_climb_rate_short) + UNIT_SUFFIXES[unit]);
      setPanelValue(WORST_CASE_VALUES[unit]);
    }

  }

  @Override
  protected void onReadingInserted(Checkpoint relativeToCheckpoint, SessionManager sessions) {
    ElevationSample start = sessions.sampleFrom(sessionId, getStartCheckpoint().getStart());
    ElevationSample end = sessions.sampleFrom(sessionId, getEndCheckpoint().getStart());
    updateClimbRate(start, end);

  }

}
