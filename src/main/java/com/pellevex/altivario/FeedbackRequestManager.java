/*
 * Decides when to ask the user for feedback. It uses a visit counter, an enable flag, a delay in
 * weeks and the week of the last request, all stored in AppPreferences and cached in fields at
 * construction. countVisit, recordFeedbackShown and disableFeedback update both the fields and the
 * stored values, while shouldAskFeedback reads only the fields.
 */
package com.pellevex.altivario;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FeedbackRequestManager {

    private AppPreferences prefs;

    private int visitCount;
    private boolean askFeedback;
    private int feedbackDelay;
    private int lastFeedbackWeek;

    public FeedbackRequestManager(Context context) {
        super();

        prefs = new AppPreferences(context);

        visitCount = prefs.getInt("nb_visits", 0);
        askFeedback = prefs.getBoolean("ask_feedback", true);
        feedbackDelay = prefs.getInt("feedback_delay", 0);
        lastFeedbackWeek = prefs.getInt("last_feedback_date", 0);
    }

    private int currentWeek() {
        //get the current week
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());

        return c.get(Calendar.WEEK_OF_YEAR);
    }

    public void disableFeedback() {
        askFeedback = false;
        prefs.putBoolean("ask_feedback", false);
    }

    public boolean shouldAskFeedback() {

        boolean result;
        int currentWeek = currentWeek();
        //feedback requested every 20 visits, if asking is enabled
        if (visitCount % 20 == 19 && askFeedback) {
            // A delay of 0 asks at once, whatever week the last request was made.
            if (feedbackDelay == 0) {
                result = true;
            } else if (currentWeek >= lastFeedbackWeek) {
                result = (currentWeek - lastFeedbackWeek >= feedbackDelay);
            } else {
                // Week numbers wrap at the year end. For example, last week 50 and current week 2
                // become 54 − 50 = 4 weeks.
                currentWeek += 52;
                result = (currentWeek - lastFeedbackWeek >= feedbackDelay);
            }
        } else {
            result = false;
        }

        return result;
    }

    public void recordFeedbackShown() {

        lastFeedbackWeek = currentWeek();
        prefs.putInt("last_feedback_date", lastFeedbackWeek);

        // The delay grows by one week per shown request and stops at 2: 0, then 1, then 2.
        if (feedbackDelay < 2) {
            feedbackDelay += 1;
            prefs.putInt("feedback_delay", feedbackDelay);
        }
    }

    public void countVisit() {
        visitCount += 1;
        prefs.putInt("nb_visits", visitCount);
    }
}
