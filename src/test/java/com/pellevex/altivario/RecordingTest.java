/*
 * Robolectric tests that drive ElevationReadingService through onStartCommand intents. Each intent
 * carries a CDE command code and extras such as RATE, CAL_ALT_MAN and CAL_ALT_AUTO. The tests feed
 * the service pressure readings and GPS locations, then check its ELEVATION_CHANGED broadcasts,
 * stored samples, notifications, wake locks, alarms and location listeners. Each test keeps one
 * service controller in a field and passes it intents in order, either built directly or taken
 * from the application's queue of started services, which is how the activity, the settings screen
 * and the test screen reach the service. Time only moves when the main looper is idled, so every
 * sensor tick needs an explicit clock advance.
 */
package com.pellevex.altivario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Recording: pressure and GPS samples, manual and automatic calibration, background sampling
 * and the service test screen, each driven through ElevationReadingService as Android drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	/**
	 * Action of the service's altitude broadcast; lastBroadcastAltitude() searches for it.
	 */
	private static final String ELEVATION_CHANGED = "com.pellevex.altivario.action.ELEVATION_CHANGED";

	/**
	 * Set by startService(), launch() or a test directly. command() and deliverStarted() need it
	 * to be set.
	 */
	private ServiceController<ElevationReadingService> service;
	/**
	 * Goes up with every command, so each delivered intent gets a new start id.
	 */
	private int startId = 1;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Job 2: a tick skips an invalid reading, stores the valid one and shows it in the notification. */
	@Test
	public void pressureTickStoresSampleAndNotifies() {
		Sensor sensor = TestSupport.addPressureSensor();
		SessionManager sm = new SessionManager(TestSupport.context());
		sm.startSession();
		// Command 0 with a 1 s rate starts sampling.
		startService(0);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		TestSupport.feedPressure(sensor, 200f);   // below 226 hPa: skipped, the listener stays
		TestSupport.feedPressure(sensor, 900f);
		TestSupport.idle();

		ElevationSample sample = sm.firstSample(sm.getCurrentSessionId(), true);
		// 900 hPa in the standard atmosphere is about 988.5 m.
		assertEquals(988.5f, sample.getAltitude(), 0.1f);
		assertEquals(900f, sample.getPressure(), 0.01f);
		Context ctx = TestSupport.context();
		// The notification shows whole metres: 988 for 988.5.
		assertEquals(ctx.getString(R.string.panel_elevation) + " (" + ctx.getString(R.string.elevation_sensor_pressure) + ") : 988 m",
				notificationText(0));
	}

	/** Rule: standard atmosphere, and a calibrated altitude equal to the calibration at its pressure. */
	@Test
	public void pressureToAltitudeWithAndWithoutCalibration() {
		Sensor sensor = TestSupport.addPressureSensor();
		startService(0);
		// 1013.25 hPa is standard sea-level pressure, so the altitude is 0.
		assertEquals(0f, tick(sensor, 1013.25f), 0.01f);
		tick(sensor, 900f);                       // smoothed against the previous reading
		assertEquals(988.52f, tick(sensor, 900f), 0.05f);

		// Command 3 with CAL_ALT_MAN sets a manual calibration of 500 m.
		command(new Intent().putExtra("CDE", 3).putExtra("CAL_ALT_MAN", 500f));
		// At the calibration pressure, the altitude equals the calibration.
		assertEquals(500f, tick(sensor, 900f), 0.01f);
		tick(sensor, 950f);
		assertEquals(46.78f, tick(sensor, 950f), 0.05f);    // 44399.08 * (1 - (950/900)^0.19 * (1 - 500/44399.08))
	}

	/** Job 3: GPS fixes after the skipped ten, less the geoid height, smoothed, broadcast and stored. */
	@Test
	public void gpsFixesRecordGeoidCorrectedSmoothedAltitude() {
		new AppPreferences(TestSupport.context()).putString("elevation_sensor", "gps");
		SessionManager sm = new SessionManager(TestSupport.context());
		sm.startSession();
		startService(0);
		// All ten of these locations are skipped, however high they are, so no broadcast is sent.
		for (int i = 0; i < 10; i++) sendFix(0, 0, 5000);
		TestSupport.idle();
		// lastBroadcastAltitude() returns null when no ELEVATION_CHANGED intent was sent.
		assertNull(lastBroadcastAltitude());

		sendFix(0, 0, 117.16);                    // geoid at 0/0 is 17.16 m
		TestSupport.idle();
		// 117.16 minus the geoid's 17.16 gives 100. The first kept location has no earlier value
		// to smooth against.
		assertEquals(100f, sm.firstSample(sm.getCurrentSessionId(), true).getAltitude(), 0.01f);
		sendFix(0, 0, 127.16);
		TestSupport.idle();
		// 127.16 - 17.16 = 110. With weights of 0.6 on the new value and 0.4 on the previous one,
		// the result is 66 + 40 = 106.
		assertEquals(0.6f * 110 + 0.4f * 100, lastBroadcastAltitude(), 0.01f);
		// The notification shows 106 m with the GPS sensor label.
		assertTrue(notificationText(0).endsWith("(" + TestSupport.context().getString(R.string.elevation_sensor_gps) + ") : 106 m"));
		command(new Intent().putExtra("CDE", 5));   // stand-by holds the wake lock until stop
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		command(new Intent().putExtra("CDE", 2));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Rule: geoid heights from the shipped table, rounded half away from zero, negative longitude wrapped. */
	@Test
	public void geoidLookupInShippedTable() {
		startService(0);
		assertEquals(17.16f, ElevationReadingService.geoidHeight(0f, 0f), 0.001f);
		// The row is 90 minus the rounded latitude. The column is the rounded longitude, plus 360
		// when negative. So 45.4, -73.6 gives row 45 and column 360-74 = 286.
		assertEquals(-104.68f, ElevationReadingService.geoidHeight(5f, 78f), 0.001f);
		assertEquals(-29.97f, ElevationReadingService.geoidHeight(45.4f, -73.6f), 0.001f);   // row 45, column 286
		assertEquals(17.31f, ElevationReadingService.geoidHeight(-0.4f, -0.6f), 0.001f);     // row 90, column 359
		assertEquals(27.77f, ElevationReadingService.geoidHeight(-45.4f, 73.6f), 0.001f);    // row 135, column 74
		// By that rule, latitude 90 is row 0 and -90 is row 180, the first and last rows.
		assertEquals(13.61f, ElevationReadingService.geoidHeight(90f, 0f), 0.001f);
		assertEquals(-29.53f, ElevationReadingService.geoidHeight(-90f, 180f), 0.001f);
	}

	/** Job 13: settings manual calibration in feet -> command 3 in metres -> next altitude is the calibration. */
	@Test
	public void manualCalibrationFromSettings() {
		Sensor sensor = TestSupport.addPressureSensor();
		// The unit is feet, so the settings dialog takes feet and the intent carries metres.
		new AppPreferences(TestSupport.context()).putString("elevation_display_unit", "1");
		startService(0);
		// The service needs a 950 hPa reading before the calibration.
		tick(sensor, 950f);
		PreferenceFragment settings = openSettings();
		CalibrationDialog pref = (CalibrationDialog) clickPreference(settings, "manual_calibration");
		pref.getEditText().setText(".");           // no number: nothing is sent
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// deliverStarted() returns null because no start intent was queued.
		assertNull(deliverStarted());
		clickPreference(settings, "manual_calibration");
		// 1640.4 ft / 3.2808 is about 500 m.
		pref.getEditText().setText("1640.4");
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		// The intent carries metres: 1640.4 ft becomes 500.
		assertEquals(500f, deliverStarted().getFloatExtra("CAL_ALT_MAN", 0f), 0.01f);
		// The next tick at the same pressure equals the calibration.
		assertEquals(500f, tick(sensor, 950f), 0.01f);
	}

	/** Job 14: auto calibration checkbox and rate -> command 3; a GPS fix calibrates; the rate restarts locating. */
	@Test
	public void autoCalibrationFromSettingsAndGpsFix() {
		Sensor sensor = TestSupport.addPressureSensor();
		startService(0);
		tick(sensor, 950f);
		PreferenceFragment settings = openSettings();
		// Checking the box starts automatic calibration, and the rate list is then opened.
		clickPreference(settings, "auto_calibration");
		clickPreference(settings, "auto_calibration_rate");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		list.getListView().performItemClick(null, 0, 0);      // 30 minutes
		list.dismiss();   // what ListPreference posts to the dialog's decor view, unattached here
		TestSupport.idle();
		// Two commands arrive in order: first from the checkbox with 7200000 ms (2 h), then from
		// the chosen row with 1800000 ms (30 min).
		assertEquals(7200000, deliverStarted().getIntExtra("CAL_ALT_AUTO", 0));
		assertEquals(1800000, deliverStarted().getIntExtra("CAL_ALT_AUTO", 0));

		// A wake lock is held once automatic calibration is locating.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		for (int i = 0; i < 120; i++) sendFix(5, 78, 9000);    // LocationController skips the first 120 fixes
		sendFix(5, 78, 395.82);                                 // geoid at 5/78 is -104.68 m
		// Location listening stops after the calibrating location.
		assertFalse(locating());
		// 395.82 + 104.68 = 500.5 m, so the tick at the 950 hPa reference reads 500.5.
		assertEquals(500.5f, tick(sensor, 950f), 0.01f);
		// Notification 1 reports the calibration as whole metres with its unit.
		assertEquals(String.format(TestSupport.context().getString(R.string.last_calibration), 500, "m"), notificationText(1));

		ShadowLooper.idleMainLooper(1798000, TimeUnit.MILLISECONDS);
		assertFalse(locating());
		// 1798000 + 3000 = 1801000 ms, which passes the 1800000 ms rate only on this second step,
		// so locating restarts here and not before.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);   // 30 minutes after the fix
		assertTrue(locating());
	}

	/** Job 20: activity stop -> command 5: ticks stop, an alarm brings command 7, which samples under a wake lock. */
	@Test
	public void activityStopSamplesByAlarmUnderWakeLock() {
		Sensor sensor = TestSupport.addPressureSensor();
		ActivityController<SessionActivity> activity = launch();
		activity.pause().stop();
		// Stopping the activity queues a start intent with RATE 30000, delivered here.
		assertEquals(30000, deliverStarted().getIntExtra("RATE", 0));
		tick(sensor, 900f);                        // no 1 s tick any more
		// Nothing is broadcast, because no reading was fed while the 1 s ticks were running.
		assertNull(lastBroadcastAltitude());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The first alarm is set 29 s ahead, while the one set after a sample is 30 s ahead.
		assertEquals(SystemClock.elapsedRealtime() + 29000, alarm.triggerAtTime);
		ShadowLooper.idleMainLooper(29000, TimeUnit.MILLISECONDS);
		alarms.fireAlarm(alarm);
		// The alarm's intent reaches the service as command 7.
		assertEquals(7, deliverStarted().getIntExtra("CDE", 0));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		TestSupport.idle();
		// The reading taken under the lock is broadcast, and then the lock is released.
		TestSupport.feedPressure(sensor, 900f);
		TestSupport.idle();
		assertEquals(988.52f, lastBroadcastAltitude(), 0.05f);
		assertFalse(lock.isHeld());
		assertEquals(SystemClock.elapsedRealtime() + 30000, alarms.peekNextScheduledAlarm().triggerAtTime);
		command(new Intent().putExtra("CDE", 1));   // pause ends the alarm-driven samples
		// peekNextScheduledAlarm() is null once the alarm has been cancelled.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/** Job 20: screen off -> command 5, screen on (no floating panel) -> nothing, restart -> command 6: 1 s ticks again. */
	@Test
	public void screenOffAndRestartSwitchSamplingRate() {
		Sensor sensor = TestSupport.addPressureSensor();
		ActivityController<SessionActivity> activity = launch();
		TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestSupport.idle();
		// Screen off reaches the service as a 30 s rate, the same as stopping the activity.
		assertEquals(30000, deliverStarted().getIntExtra("RATE", 0));
		TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestSupport.idle();
		assertNull(deliverStarted());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
		// The alarm set at screen off is still pending.
		assertNotNull(alarms.peekNextScheduledAlarm());

		activity.pause().stop();
		// The stop queues a command again, which is delivered so the queue is empty before the
		// restart.
		deliverStarted();
		activity.restart();
		Intent restart = deliverStarted();
		assertEquals(6, restart.getIntExtra("CDE", 0));
		// Command 6 with a 1000 ms rate returns to ticks and cancels the alarm.
		assertEquals(1000, restart.getIntExtra("RATE", 0));
		assertNull(alarms.peekNextScheduledAlarm());
		// 1 s ticks work again after the restart.
		assertEquals(988.52f, tick(sensor, 900f), 0.05f);
		activity.pause().stop();
		deliverStarted();
		// Stopping again schedules an alarm, so the check after destroy is meaningful.
		assertNotNull(alarms.peekNextScheduledAlarm());
		service.destroy();                         // a destroyed service leaves no alarm behind
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/** Job 21: the test screen shows a tick's time, pressure and altitude; calibrate sends its value as metres. */
	@Test
	public void serviceTestScreenShowsTickAndCalibrates() {
		Sensor sensor = TestSupport.addPressureSensor();
		ActivityController<ElevationServiceTestActivity> screen = Robolectric.buildActivity(ElevationServiceTestActivity.class).setup();
		ElevationServiceTestActivity activity = screen.get();
		service = Robolectric.buildService(ElevationReadingService.class).create();
		// Creating the service alone delivers command 0, queued by the screen at startup.
		assertEquals(0, deliverStarted().getIntExtra("CDE", -1));
		tick(sensor, 900f);
		// The screen shows the tick's elapsed time, its pressure, and an altitude starting 988.5.
		assertEquals("time: " + SystemClock.elapsedRealtime(), text(activity, R.id.textView1));
		assertEquals("pressure: 900.0", text(activity, R.id.textView2));
		assertTrue(text(activity, R.id.textView3), text(activity, R.id.textView3).startsWith("altitude: 988.5"));

		((TextView) activity.findViewById(R.id.editText2)).setText("500");
		// Calibrate sends the typed 500 to the service as a command.
		clickButton(activity, R.string.test_calibrate);
		deliverStarted();
		tick(sensor, 900f);
		// At the same 900 hPa, the altitude equals the 500 m calibration.
		assertEquals("altitude: 500.0", text(activity, R.id.textView3));
		screen.pause().stop().destroy();           // a closed screen hears no more ticks
		tick(sensor, 950f);
		// The text still shows the old value after a tick at another pressure.
		assertEquals("altitude: 500.0", text(activity, R.id.textView3));
	}

	/** Job 21: stop automatic calibration, sampling rate and stop buttons. */
	@Test
	public void serviceTestScreenResetRateAndStop() {
		Sensor sensor = TestSupport.addPressureSensor();
		ElevationServiceTestActivity activity = Robolectric.buildActivity(ElevationServiceTestActivity.class).setup().get();
		service = Robolectric.buildService(ElevationReadingService.class).create();
		deliverStarted();
		((TextView) activity.findViewById(R.id.editText2)).setText("");
		// An empty calibration field sends nothing.
		clickButton(activity, R.string.test_calibrate);
		((TextView) activity.findViewById(R.id.editText3)).setText("x");
		clickButton(activity, R.string.test_sampling_rate);
		assertNull(deliverStarted());              // fields without a number send nothing
		// Automatic calibration every 30 min starts location listening.
		command(new Intent().putExtra("CDE", 3).putExtra("CAL_ALT_AUTO", 1800000));
		assertTrue(locating());
		clickButton(activity, R.string.test_reset_calibration);
		// Reset sends command 4, which stops location listening.
		assertEquals(4, deliverStarted().getIntExtra("CDE", -1));
		assertFalse(locating());

		((TextView) activity.findViewById(R.id.editText3)).setText("5000");
		// A rate of 5000 ms is sent and then delivered.
		clickButton(activity, R.string.test_sampling_rate);
		deliverStarted();
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		// 4 s after the rate change, no tick has run.
		assertNull(lastBroadcastAltitude());                      // no tick before 5 s
		// tick() adds 1 s, reaching 5 s, when the first tick registers the listener.
		assertEquals(988.52f, tick(sensor, 900f), 0.05f);

		clickButton(activity, R.string.test_stop);
		assertEquals(ElevationReadingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service removes notification 0.
		assertNull(notification(0));
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		TestSupport.feedPressure(sensor, 950f);
		TestSupport.idle();
		// The reading after destroy reaches no listener, so the screen keeps 900.0.
		assertEquals("pressure: 900.0", text(activity, R.id.textView2));   // no more ticks
	}

	private ActivityController<SessionActivity> launch() {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("com.pellevex.altivario");
		// setup() runs create, start and resume, which queue the service commands.
		ActivityController<SessionActivity> activity = Robolectric.buildActivity(SessionActivity.class, launch).setup();
		service = Robolectric.buildService(ElevationReadingService.class).create();
		while (deliverStarted() != null) { }        // command 6 (ignored while stopped), then command 0
		return activity;
	}

	/** Delivers the next intent started for ElevationReadingService to the service, as Android does. */
	private Intent deliverStarted() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (next != null && !ElevationReadingService.class.getName().equals(next.getComponent().getClassName()));
		// Only intents for the service are delivered, and null is returned once the queue is
		// empty.
		if (next != null) command(next);
		return next;
	}

	private void startService(int cde) {
		service = Robolectric.buildService(ElevationReadingService.class).create();
		// RATE 1000 gives the 1 s ticks that tick() relies on.
		command(new Intent().putExtra("CDE", cde).putExtra("RATE", 1000));
	}

	private void command(Intent intent) {
		// Each delivery uses the controller's current service with a new start id.
		service.withIntent(intent).startCommand(0, startId++);
	}

	/** Lets the next tick register the sensor listener, feeds it one reading and returns the broadcast altitude. */
	private static Float tick(Sensor sensor, float hPa) {
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		TestSupport.feedPressure(sensor, hPa);
		TestSupport.idle();
		return lastBroadcastAltitude();
	}

	private static Float lastBroadcastAltitude() {
		// Searches from the newest broadcast. The altitude is NaN if that intent has no altitude
		// extra.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (ELEVATION_CHANGED.equals(sent.get(i).getAction())) return sent.get(i).getFloatExtra("ALT_CHGD_A", Float.NaN);
		}
		return null;
	}

	private static Notification notification(int id) {
		return shadowOf((NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String notificationText(int id) {
		// String.valueOf turns a missing text into the string "null" rather than throwing.
		return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static LocationManager locationManager() {
		return (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
	}

	private static boolean locating() {
		// Locating means at least one GPS update listener is registered.
		return !shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the screen's button labelled with the string, which calls its android:onClick method. */
	private static void clickButton(Activity activity, int label) {
		// The screen's buttons are siblings of textView1 under one parent.
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.textView1).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && activity.getString(label).equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		// Fails the test when no button has that label.
		throw new AssertionError("no button " + activity.getString(label));
	}

	private static void sendFix(double lat, double lon, double alt) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAltitude(alt);
		// Accuracy is set to 5 m.
		fix.setAccuracy(5f);
		// Calls each registered GPS listener directly, as the location manager does.
		for (LocationListener l : shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) l.onLocationChanged(fix);
	}

	private static PreferenceFragment openSettings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Lets the settings fragment build its list before it is looked up.
		TestSupport.idle();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Clicks the preference's row in the settings list, as a tap does. */
	private static Preference clickPreference(PreferenceFragment fragment, String key) {
		Preference pref = fragment.findPreference(key);
		// The test fails early if the preference is disabled.
		assertTrue(key + " enabled", pref.isEnabled());
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The row is matched by identity with the preference object.
			if (adapter.getItem(i) == pref) {
				// Passes the row's position and id as a tap does, which runs the preference's
				// click handling.
				list.performItemClick(null, i, adapter.getItemId(i));
				return pref;
			}
		}
		// Fails when the preference is not among the list's rows.
		throw new AssertionError(key + " not listed");
	}
}
