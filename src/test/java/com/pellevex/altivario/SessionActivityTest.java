/*
 * Drives SessionActivity under Robolectric from the app's launch intent, then checks what each
 * user action leaves behind in the database, shared preferences, started service intents, menus,
 * dialogs and toasts. Tests act through launch(), select(), action() and press(), which all run
 * TestSupport.idle() afterwards so posted work has finished before the asserts. Several tests seed
 * sessions and samples directly through SessionManager.writeDb, and the last four call
 * SessionManager and FeedbackRequestManager without any activity. Before each test, setUp runs
 * TestSupport.reset(); commands() drains the queue of started services, so each call sees only
 * starts made since the previous one.
 */
package com.pellevex.altivario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * SessionActivity as launched from the home screen (session control, list, rename, delete, export,
 * feedback request, elapsed time and expiry, back) and the session and feedback rules under it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
	/**
	 * Preferences wrapper read and written by the tests to set visit counts, feedback delays and
	 * the pro flag before a launch, and to check what dialogs stored afterwards.
	 */
	private final AppPreferences prefs = new AppPreferences(TestSupport.context());

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so nothing set by one test should be relied on by another.
		TestSupport.reset();
	}

	@Test
	public void launchStartsLiveSessionWithPagesMenuAndDisclaimerUntilOk() {
		// A launch with no current session starts one, so this activity already has a recording
		// session.
		SessionActivity activity = launch();
		long id = activity.currentSessionId;
		assertEquals("Live", name(id));
		// State 1 is what a freshly started session reports; the pause and stop tests below show 2
		// after pausing and 0 after stopping.
		assertEquals(1, state(id));
		assertEquals("0:Start 4:Live", checkpoints(id));
		// The first launch queues two service starts, with CDE 6 and then 0; later tests call
		// commands() once right after launch to clear these two.
		assertEquals(".ElevationReadingService:6 .ElevationReadingService:0", commands());
		assertEquals(3, activity.pagerAdapter.getCount());
		assertTrue(activity.pagerAdapter.getItem(0) instanceof SessionListFragment);
		assertTrue(activity.pagerAdapter.getItem(1) instanceof PanelFragment);
		assertTrue(activity.pagerAdapter.getItem(2) instanceof PanelFragment);
		// Page 1, the first panel, is shown at launch; page 0 holds the session list.
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals("Pause Stop Insert checkpoint Add panel Settings", menu(activity));
		assertEquals("Live - 00:00:00", activity.getActionBar().getTitle().toString());
		assertNotNull(dialog(activity, "disclaimerFragmentId"));

		// Launching again without pressing OK still shows the disclaimer, because nothing has been
		// stored yet.
		SessionActivity second = launch();
		press(dialog(second, "disclaimerFragmentId"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("disclaimer_display", true));
		// With disclaimer_display now false, a third launch shows no dialog.
		assertNull(dialog(launch(), "disclaimerFragmentId"));
	}

	@Test
	public void menuPausesResumesStopsStartsAndInsertsCheckpoints() {
		SessionActivity activity = launch();
		long id = activity.currentSessionId;
		// Clears the two launch starts so that each later commands() call returns only the starts
		// caused by the action just before it.
		commands();
		select(activity, R.id.session_insert_chkpt);
		assertEquals("Checkpoint 1 inserted", ShadowToast.getTextOfLatestToast());
		select(activity, R.id.session_pause);
		assertEquals(2, state(id));
		assertEquals(".ElevationReadingService:1", commands());
		// While paused, the menu loses Pause and Insert checkpoint and gains Resume.
		assertEquals("Resume Stop Add panel Settings", menu(activity));
		select(activity, R.id.session_resume);
		assertEquals(1, state(id));
		assertEquals(".ElevationReadingService:0", commands());
		select(activity, R.id.session_stop);
		assertEquals(0, state(id));
		// Stopping replaces the name "Live" with one made of 8 digits, an underscore and 6 digits.
		assertTrue(name(id), name(id).matches("\\d{8}_\\d{6}"));
		// Stopping sends CDE 2 to ElevationReadingService and also starts FloatingPanelService
		// with CDE 2.
		assertEquals(".ElevationReadingService:2 .FloatingPanelService:2", commands());
		assertEquals("Start Add panel Settings", menu(activity));
		// Checkpoints are kept in insertion order: Start and Live from the launch, the inserted
		// one, Pause, Resume, and End from the stop.
		assertEquals("0:Start 4:Live 5:Checkpoint 1 1:Pause 1 2:Resume 1 3:End", checkpoints(id));
		select(activity, R.id.session_start);
		// Start creates a new session row instead of restarting the stopped one, so its id is
		// larger.
		assertTrue(activity.currentSessionId > id);
		assertEquals(1, state(activity.currentSessionId));
		assertEquals(".ElevationReadingService:0", commands());
	}

	@Test
	public void listShowsRowsTapOpensSessionLongPressOpensActionMode() {
		long old = stoppedSession();
		// Fixes the stopped session's date to 7 March 2023 at 21:05 in the default time zone, so
		// the date column of its row can be compared as text.
		SessionManager.writeDb.execSQL("UPDATE sessions SET date = "
				+ new GregorianCalendar(2023, Calendar.MARCH, 7, 21, 5).getTimeInMillis() + " WHERE _id = " + old);
		SessionActivity activity = launch();
		// Lets the 1-second title tick run twice, so the live row shows 00:00:02.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		SessionListFragment list = activity.pagerAdapter.getListFragment();
		// The live row's date field is empty, which is why two spaces come before the icon id.
		assertEquals("Live 00:00:02  " + R.drawable.start, row(list, 0));
		assertEquals(name(old) + " 07 Mar 2023 21:05 " + R.drawable.elevation, row(list, 1));
		select(activity, R.id.session_pause);
		// Five seconds pass while paused, yet the row still reads 00:00:02 because paused time is
		// left out; only the icon changes.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("Live 00:00:02  " + R.drawable.pause, row(list, 0));

		// The home item moves the pager to the list page.
		select(activity, android.R.id.home);
		assertEquals(0, activity.viewPager.getCurrentItem());
		ListView listView = list.getListView();
		// Clicking a row makes that session current and brings the pager back to the panel page.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, old);
		TestSupport.idle();
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(old, activity.currentSessionId);
		// A stopped session's title is its bare name, with no elapsed time added.
		assertEquals(name(old), activity.getActionBar().getTitle().toString());

		longPress(activity, 1, old);
		assertNotNull(list.getActionMode());
		// Export stays hidden in the action mode, since pro_version has not been set in this test.
		assertFalse(list.getActionMode().getMenu().findItem(R.id.session_export).isVisible());
		// A click on another row while the action mode is open closes the action mode and does not
		// switch sessions.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, old + 1);
		assertNull(list.getActionMode());
		assertEquals(old, activity.currentSessionId);
	}

	@Test
	public void renameStoresNonEmptyNameAndIgnoresEmptyOne() {
		long old = stoppedSession();
		SessionActivity activity = launch();
		DialogFragment rename = action(activity, 1, old, R.id.session_rename, "sessionRenameFragmentId");
		// Shows that the rename dialog's message includes the session's current name.
		assertEquals("Enter a new name for session " + name(old), shadowOf((AlertDialog) rename.getDialog()).getMessage());
		((EditText) rename.getDialog().findViewById(R.id.session_rename_text)).setText("Ridge");
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ridge", name(old));
		assertTrue(row(activity.pagerAdapter.getListFragment(), 1).startsWith("Ridge "));
		assertNull(activity.pagerAdapter.getListFragment().getActionMode());

		rename = action(activity, 1, old, R.id.session_rename, "sessionRenameFragmentId");
		// The edit field is left empty this time, so pressing OK keeps the previous name.
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ridge", name(old));
	}

	@Test
	public void deleteStopsRecordingSessionThenRemovesItsRows() {
		long old = stoppedSession();
		// A sample on the stopped session, so the test can check that deleting another session
		// does not remove it.
		addSample(old, 1000, 900f, 100f);
		SessionActivity activity = launch();
		long live = activity.currentSessionId;
		addSample(live, 2000, 900f, 100f);
		commands();
		// Row 0 is the live, recording session, which is the case where deleting must stop
		// recording first.
		DialogFragment delete = action(activity, 0, live, R.id.session_delete, "sessionDeleteFragmentId");
		assertEquals("Delete session Live ?", shadowOf((AlertDialog) delete.getDialog()).getMessage());
		press(delete, DialogInterface.BUTTON_POSITIVE);
		// Only the stop command reaches ElevationReadingService; FloatingPanelService is not
		// started, unlike a stop from the menu.
		assertEquals(".ElevationReadingService:2", commands());
		// The sum is 0 only if the session row and all its samples and checkpoints are gone.
		assertEquals(0, count("sessions", "_id", live) + count("samples", "sessionId", live) + count("checkpoints", "sessionId", live));
		assertEquals(1, count("samples", "sessionId", old));
		assertEquals(1, activity.pagerAdapter.getListFragment().getListAdapter().getCount());
		assertNull(activity.pagerAdapter.getListFragment().getActionMode());
		// With the deleted session gone, the remaining session becomes the current one.
		assertEquals(old, activity.currentSessionId);
	}

	@Test
	public void exportWritesCsvOfStoppedSessionAndToastsItsPath() throws Exception {
		long old = stoppedSession();
		addSample(old, 1000, 900.5f, 100f);
		addSample(old, 3500, 900f, 104.5f);
		addSample(old, 6000, 899.5f, 109f);
		SessionActivity activity = launch();
		prefs.setBoolean("pro_version", true);   // as a purchase made after the launch's billing check
		// Holds the export task's background work so the progress dialog can be seen showing
		// before runAll() lets the task finish.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		SessionListFragment list = longPress(activity, 1, old);
		assertTrue(list.getActionMode().getMenu().findItem(R.id.session_export).isVisible());
		DialogFragment progress = action(activity, 1, old, R.id.session_export, "sessionExportFragmentId");
		assertTrue(progress.getDialog().isShowing());
		executor.runAll();
		TestSupport.idle();
		File csv = new File(TestSupport.context().getExternalFilesDir(null), name(old) + ".csv");
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line per sample.
		assertEquals(4, lines.size());
		assertEquals("Date,Time,Relative time (s),Absolute time (s),Pressure (hPa),Elevation (m)", lines.get(0));
		// Relative time counts seconds from the first sample: rtime 1000, 3500 and 6000 ms give
		// 0.0, 2.5 and 5.0.
		assertTrue(lines.get(1), lines.get(1).endsWith(",0.0,0.0,900.5,100.0"));
		assertTrue(lines.get(2), lines.get(2).endsWith(",2.5,2.5,900.0,104.5"));
		assertTrue(lines.get(3), lines.get(3).endsWith(",5.0,5.0,899.5,109.0"));
		assertEquals("File saved: " + csv.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertNull(dialog(activity, "sessionExportFragmentId"));
		assertNull(list.getActionMode());
	}

	@Test
	public void exportCancelStopsTheTaskAndClosesActionMode() {
		long old = stoppedSession();
		addSample(old, 1000, 900f, 100f);
		SessionActivity activity = launch();
		prefs.setBoolean("pro_version", true);   // as a purchase made after the launch's billing check
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		DialogFragment progress = action(activity, 1, old, R.id.session_export, "sessionExportFragmentId");
		// Cancelling before the executor runs closes the action mode at once.
		press(progress, DialogInterface.BUTTON_NEGATIVE);
		assertNull(activity.pagerAdapter.getListFragment().getActionMode());
		// Running the held work after cancelling must write no file and show no toast.
		executor.runAll();
		TestSupport.idle();
		assertFalse(new File(TestSupport.context().getExternalFilesDir(null), name(old) + ".csv").exists());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void twentiethVisitAsksFeedbackAndRateOpensStoreThenStopsAsking() {
		// The launch counts this visit first, taking nb_visits from 18 to 19, the count at which
		// feedback is asked.
		prefs.putInt("nb_visits", 18);
		SessionActivity activity = launch();
		assertTrue(dialog(activity, "feedbackRequestFragmentId") instanceof FeedbackRequestDialog);
		press(dialog(activity, "feedbackRequestFragmentId"), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Accepts either the market scheme or the Play Store web address for this package.
		assertTrue(store.getDataString(), store.getDataString().matches(
				"(market://|https://play\\.google\\.com/store/apps/)details\\?id=com\\.pellevex\\.altivario"));
		// A launch from 38 reaches 39, which would be asked if rating had not turned further
		// requests off.
		prefs.putInt("nb_visits", 38);
		assertNull(dialog(launch(), "feedbackRequestFragmentId"));
	}

	@Test
	public void feedbackLaterDelaysTheNextRequestByAWeek() {
		prefs.putInt("nb_visits", 18);
		press(dialog(launch(), "feedbackRequestFragmentId"), DialogInterface.BUTTON_NEGATIVE);
		// Later stores a one-week delay.
		assertEquals(1, prefs.getInt("feedback_delay", 0));
		prefs.putInt("nb_visits", 38);
		// In the same week the request is not shown again, even at visit 39.
		assertNull(dialog(launch(), "feedbackRequestFragmentId"));
		// Moves the stored week back by one, so the one-week delay has passed.
		prefs.putInt("last_feedback_date", prefs.getInt("last_feedback_date", 0) - 1);
		prefs.putInt("nb_visits", 58);
		assertNotNull(dialog(launch(), "feedbackRequestFragmentId"));
	}

	@Test
	public void titleTicksEverySecondAndSessionOlderThanFourDaysStops() {
		SessionActivity activity = launch();
		long id = activity.currentSessionId;
		commands();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Live - 00:00:03", activity.getActionBar().getTitle().toString());
		// Brings elapsed time to 3 s + 4 days − 13 s = 345590 s, shown as 95:59:50, just under
		// four days.
		ShadowSystemClock.advanceBy(Duration.ofDays(4).minusSeconds(13));
		TestSupport.idle();
		assertEquals("Live - 95:59:50", activity.getActionBar().getTitle().toString());
		// Under four days the session keeps recording.
		assertEquals(1, state(id));
		// Twenty seconds more gives 345610 s, past four days, so the next tick stops the session
		// and sends CDE 2.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		TestSupport.idle();
		assertEquals(0, state(id));
		assertEquals(".ElevationReadingService:2", commands());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Once stopped, the title drops the elapsed time and shows the renamed session's name
		// only.
		assertEquals(name(id), activity.getActionBar().getTitle().toString());
	}

	/** Job 1 after a rotation: the congratulations dialog comes back, and one screen receiver is left. */
	@Test
	public void rotationRecreatesCongratsDialogAndReleasesTheOldScreenReceiver() {
		Intent intent = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.pellevex.altivario");
		// setup() runs the activity up to resumed, which registers a ScreenStateReceiver.
		ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, intent).setup();
		// commitAllowingStateLoss adds the dialog without a check on saved state; idling then
		// commits it.
		controller.get().getFragmentManager().beginTransaction().add(new CongratsDialog(controller.get()), "congratsFragmentId").commitAllowingStateLoss();
		TestSupport.idle();
		// Recreating destroys the activity and builds a new one, which restores the dialog
		// fragment and registers its own receiver.
		controller.recreate();
		TestSupport.idle();
		assertTrue(dialog(controller.get(), "congratsFragmentId") instanceof CongratsDialog);
		int screenReceivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof ScreenStateReceiver) screenReceivers++;
		}
		// Exactly one left means the destroyed activity unregistered its receiver.
		assertEquals(1, screenReceivers);
	}

	@Test
	public void backKeyFinishesTheActivity() {
		SessionActivity activity = launch();
		// Both a down and an up event are sent, since back handling waits for the key to be
		// released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gainAndLossCountOnlyStepsBeyondThresholdFromAMovingReference() {
		SessionManager manager = new SessionManager(TestSupport.context());
		// Session 7 climbs by steps of 3 (100, 103, 106) with threshold 4: 103 is not counted, 106
		// is 6 above the reference 100, so the gain is 6 and the loss is 0.
		for (int i = 1; i <= 3; i++) addSample(7, i * 1000, 900f, new float[] {100, 103, 106}[i - 1]);
		assertEquals(6f, manager.cumulativeGain(7, 0, Long.MAX_VALUE, 4f), 0.001f);
		assertEquals(0f, manager.cumulativeLoss(7, 0, Long.MAX_VALUE, 4f), 0.001f);
		// From reference 100: 110 adds 10 gain, 50 adds −60 loss, 53 is skipped, 56 adds 6 gain,
		// 52 (−4) and 60 (+4) are skipped because a step must exceed the threshold, giving 16 and
		// −60.
		for (int i = 1; i <= 7; i++) addSample(8, i * 1000, 900f, new float[] {100, 110, 50, 53, 56, 52, 60}[i - 1]);
		assertEquals(16f, manager.cumulativeGain(8, 0, Long.MAX_VALUE, 4f), 0.001f);
		assertEquals(-60f, manager.cumulativeLoss(8, 0, Long.MAX_VALUE, 4f), 0.001f);
		// The bounds include both ends: samples at 2000–5000 (110, 50, 53, 56) give the 6 gain
		// from 50 to 56.
		assertEquals(6f, manager.cumulativeGain(8, 2000, 5000, 4f), 0.001f);
		// With threshold 2 over 2000–6000: −60 to 50, then +3 twice counts as gain and moves the
		// reference to 56, so 52 adds −4 for −64.
		assertEquals(-64f, manager.cumulativeLoss(8, 2000, 6000, 2f), 0.001f);
	}

	@Test
	public void elapsedTimeLeavesOutPausesWhileRecordingPausedAndStopped() {
		SessionManager manager = new SessionManager(TestSupport.context());
		manager.startSession();
		long id = manager.getCurrentSessionId();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		manager.pauseSession();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		// The 20 paused seconds are left out, so only the first 10 count.
		assertEquals(10, manager.elapsedSeconds(id, false));
		manager.resumeSession();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertEquals(15, manager.elapsedSeconds(id, false));
		// Passing true counts the 20 paused seconds too: 15 + 20 = 35.
		assertEquals(35, manager.elapsedSeconds(id, true));
		manager.pauseSession();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
		manager.resumeSession();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3710));
		// 15 + 3710 = 3725 s, shown as 01:02:05; the 7 paused seconds are left out.
		assertEquals("01:02:05", manager.formatElapsed(id, false));
		manager.stopSession();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		// Time after the stop is not counted, so the value stays the same.
		assertEquals("01:02:05", manager.formatElapsed(id, false));
		// With pauses counted: 3725 + 20 + 7 = 3752.
		assertEquals(3752, manager.elapsedSeconds(id, true));
		manager.startSession();   // another session records: the stopped one keeps its own time
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		assertEquals("01:02:05", manager.formatElapsed(id, false));
	}

	@Test
	public void feedbackIsAskedEveryTwentiethVisitOnceItsDelayInWeeksHasPassed() {
		int week = new GregorianCalendar().get(Calendar.WEEK_OF_YEAR);
		// Counts 19 and 39 ask and their neighbours 18 and 20 do not, with no delay and no stored
		// week.
		assertTrue(asksFeedback(19, 0, 0) && asksFeedback(39, 0, 0));
		assertFalse(asksFeedback(18, 0, 0) || asksFeedback(20, 0, 0));
		// A delay of 1 blocks in the stored week and allows from the week after.
		assertFalse(asksFeedback(19, 1, week));
		assertTrue(asksFeedback(19, 1, week - 1));
		assertFalse(asksFeedback(19, 2, week - 1));
		// A stored week ahead of the current one counts as last year: week + 50 is two weeks back
		// and passes a delay of 2, week + 51 is one week back and does not.
		assertTrue(asksFeedback(19, 2, week + 50));
		assertFalse(asksFeedback(19, 2, week + 51));
		prefs.putInt("feedback_delay", 0);
		FeedbackRequestManager manager = new FeedbackRequestManager(TestSupport.context());
		// Each shown request raises the delay by one, up to 2, and stores the current week.
		manager.recordFeedbackShown();
		assertEquals(1, prefs.getInt("feedback_delay", 0));
		manager.recordFeedbackShown();
		manager.recordFeedbackShown();
		assertEquals(2, prefs.getInt("feedback_delay", 0));
		assertEquals(week, prefs.getInt("last_feedback_date", 0));
		// Turning ask_feedback off stops requests even at a visit count that would otherwise ask.
		prefs.putBoolean("ask_feedback", false);
		assertFalse(asksFeedback(19, 0, 0));
	}

	/**
	 * Starts SessionActivity with the package's own launch intent, the way the home screen starts
	 * it, and runs it to resumed.
	 */
	private static SessionActivity launch() {
		Intent intent = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.pellevex.altivario");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
		// Lets work posted during startup, such as dialogs and list loading, finish before
		// returning.
		TestSupport.idle();
		return activity;
	}

	/**
	 * Sets the three stored inputs and asks a new manager whether feedback is due, without
	 * launching the activity.
	 */
	private boolean asksFeedback(int visits, int delay, int lastWeek) {
		prefs.putInt("nb_visits", visits);
		prefs.putInt("feedback_delay", delay);
		prefs.putInt("last_feedback_date", lastWeek);
		return new FeedbackRequestManager(TestSupport.context()).shouldAskFeedback();
	}

	/**
	 * Creates a session and stops it at once, so it shows in the list as a stopped session with
	 * its generated name.
	 */
	private static long stoppedSession() {
		SessionManager manager = new SessionManager(TestSupport.context());
		manager.startSession();
		long id = manager.getCurrentSessionId();
		manager.stopSession();
		return id;
	}

	/**
	 * Inserts one sample straight into the database; rtime and atime both get time, and wclock
	 * gets that time added to a fixed base.
	 */
	private static void addSample(long sessionId, long time, float pressure, float elevation) {
		ContentValues values = new ContentValues();
		values.put("rtime", time);
		values.put("atime", time);
		values.put("wclock", 1700000000000L + time);
		values.put("pressure", pressure);
		values.put("elevation", elevation);
		values.put("sessionId", sessionId);
		SessionManager.writeDb.insert("samples", null, values);
	}

	private static String name(long id) {
		// Reads through a new SessionManager, so it reports what was stored rather than what the
		// activity holds.
		return new SessionManager(TestSupport.context()).findSession(id).getName();
	}

	private static int state(long id) {
		return new SessionManager(TestSupport.context()).findSession(id).getRecordingState();
	}

	private static int count(String table, String column, long id) {
		// The id is written into the selection as text, so the query needs no arguments.
		Cursor cursor = SessionManager.writeDb.query(table, null, column + " = " + id, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The session's checkpoints in insertion order, as "type:label". */
	private static String checkpoints(long id) {
		// Ordering by _id gives the insertion order the tests compare against.
		Cursor cursor = SessionManager.writeDb.rawQuery("SELECT type, name FROM checkpoints WHERE sessionId = " + id + " ORDER BY _id", null);
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) text.append(' ').append(cursor.getInt(0)).append(':').append(cursor.getString(1));
		cursor.close();
		return text.toString().trim();
	}

	/** Drains the started services, as "class:CDE". */
	private static String commands() {
		StringBuilder text = new StringBuilder();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Each entry is the service's short class name and its CDE extra, or −1 when the extra
			// is absent.
			text.append(' ').append(intent.getComponent().getShortClassName()).append(':').append(intent.getIntExtra("CDE", -1));
		}
		return text.toString().trim();
	}

	/** Visible and enabled menu items, as the action bar shows them after onPrepareOptionsMenu. */
	private static String menu(SessionActivity activity) {
		// A fresh menu built and prepared like the action bar does, so it reflects the activity's
		// current recording state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.isEnabled()) text.append(' ').append(item.getTitle());
		}
		return text.toString().trim();
	}

	private static void select(SessionActivity activity, int itemId) {
		// Calls the activity's handler directly with an item carrying only the id, which is all
		// the handler is given.
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
		TestSupport.idle();
	}

	/** A list row as the adapter binds it: "name date time iconResId". */
	private static String row(SessionListFragment list, int position) {
		// Builds a new row view for the position instead of reading one already on screen.
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(R.id.session_list_row_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.session_list_row_date)).getText() + " "
				+ ((TextView) row.findViewById(R.id.session_list_row_time)).getText() + " "
				+ shadowOf(((ImageView) row.findViewById(R.id.session_list_row_icon)).getDrawable()).getCreatedFromResId();
	}

	private static SessionListFragment longPress(SessionActivity activity, int position, long id) {
		SessionListFragment list = activity.pagerAdapter.getListFragment();
		ListView listView = list.getListView();
		// Calls the long-click listener directly, which opens the list's action mode.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(position, null, listView), position, id);
		return list;
	}

	/** Long-presses a row and picks an action mode item; returns the dialog it shows. */
	private static DialogFragment action(SessionActivity activity, int position, long id, int itemId, String tag) {
		SessionListFragment list = activity.pagerAdapter.getListFragment();
		// Long-presses only when no action mode is open, so an item can be picked from a mode
		// opened earlier.
		if (list.getActionMode() == null) longPress(activity, position, id);
		// Sends the item to the action mode callback directly, then idles so any dialog it opens
		// has been added.
		list.actionModeCallback.onActionItemClicked(list.getActionMode(), new RoboMenuItem(itemId));
		TestSupport.idle();
		return dialog(activity, tag);
	}

	private static DialogFragment dialog(SessionActivity activity, String tag) {
		// Returns null when no fragment carries the tag, which the tests use to check that a
		// dialog is absent.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static void press(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		// Idles after the click so that database writes, toasts and dismissals caused by the
		// button have finished.
		TestSupport.idle();
	}
}
