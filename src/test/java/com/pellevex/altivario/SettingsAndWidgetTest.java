/*
 * Robolectric tests that drive the settings screen, floating elevation panel, home-screen widget,
 * upgrade and help screens, and the signed preference store through the app's own activities,
 * services and broadcasts, then read back views, started intents and stored values. Each test
 * begins from reset static state and builds what it needs. launch, deliver and startRecording
 * start the session activity and the reading service, and tick advances the main looper and feeds
 * one pressure reading. openSettings keeps the settings controller in a field so a test can pause
 * it later. Most checks read Robolectric's queues of started activities and services, and the
 * helpers consume those queues as they read them.
 */
package com.pellevex.altivario;

import static com.pellevex.altivario.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Jobs 12 (settings), 15 (floating panel), 16 (home-screen widget), 17 (upgrade) and 18 (help),
 * and the preference store they share.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndWidgetTest {
	/**
	 * Controller of the settings activity most recently built by openSettings; tests pause and
	 * stop it through this field so the screen acts on being left.
	 */
	private ActivityController<SettingsActivity> settings;

	@Before
	public void setUp() throws Exception {
		// The app's statics outlive a test in the same JVM, so each test starts from the state a
		// fresh process has.
		TestSupport.reset();
	}

	@Test
	public void settingsMenuShowsEverySummaryAndUnitChangeRelabelsPanels() throws Exception {
		TestSupport.addPressureSensor();
		ActivityController<SessionActivity> session = launch();
		// Re-delivers the session's start command (CDE 0) to the reading service, so the service
		// is recording when settings open and the sensor choice is expected to be locked.
		deliver(startedService(0));
		session.get().onOptionsItemSelected(new RoboMenuItem(R.id.session_settings));
		// The menu item starts SettingsActivity; nextActivity checks and consumes that intent, and
		// the settings screen is built from it.
		SettingsFragment fragment = openSettings(nextActivity(SettingsActivity.class));

		PreferenceScreen screen = fragment.getPreferenceScreen();
		// The screen is expected to hold exactly 21 top-level preferences; adding or removing one
		// changes this count.
		assertEquals(21, screen.getPreferenceCount());
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference pref = screen.getPreference(i);
			// Every preference must show a non-empty title and summary, and the key is the failure
			// message so the broken one is named.
			assertTrue(pref.getKey(), pref.getTitle().length() > 0 && pref.getSummary().length() > 0);
			// A list preference's summary must be the text of its chosen entry, not the raw stored
			// value.
			if (pref instanceof ListPreference) assertEquals(pref.getKey(), ((ListPreference) pref).getEntry(), pref.getSummary());
		}
		assertFalse("sensor locked while recording", fragment.findPreference("elevation_sensor").isEnabled());
		assertTrue(fragment.findPreference("manual_calibration").isEnabled());

		// Choosing through the dialog stores the entry's value, read back below as 1 by getInt;
		// the session's pager page is then expected to relabel without a restart.
		choose(fragment, "elevation_display_unit", "Feet (ft)");
		assertEquals("Feet (ft)", fragment.findPreference("elevation_display_unit").getSummary());
		assertEquals(1, new AppPreferences(context()).getInt("elevation_display_unit", 0));
		// texts() wraps every TextView text in bars, so "|Elevation ft|" matches only a whole
		// label, not a longer text that contains it.
		String page = texts(session.get().pagerAdapter.getItem(1).getView());
		assertTrue(page, page.contains("|Elevation ft|") && !page.contains("Elevation m"));
	}

	@Test
	public void settingsLinksStartUpgradeHelpStoreAndMail() {
		// Registers one app for the store link so the rate preference can resolve it; the
		// other-apps search gets no such app.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellevex.altivario"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(store, storeApp);
		SettingsFragment fragment = openSettings(new Intent(context(), SettingsActivity.class));

		// click returns the next activity intent the app started, or null if the click started
		// none.
		assertEquals(UpgradeActivity.class.getName(), click(fragment, "pro_version").getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), click(fragment, "help").getComponent().getClassName());
		Intent rate = click(fragment, "rate_altivario");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(store.getData(), rate.getData());
		// no app takes the store search: the web search is opened instead
		assertEquals("http://play.google.com/store/search?q=pub:SampleStudio", click(fragment, "other_apps_link").getDataString());
		// Each mail preference must open a SENDTO mailto intent with its own subject; both go to
		// the same address.
		String[][] mails = {{"report_issue", "AltiVario issue report"}, {"email_feedback", "AltiVario feedback"}};
		for (String[] mail : mails) {
			Intent email = click(fragment, mail[0]);
			assertEquals(Intent.ACTION_SENDTO, email.getAction());
			assertEquals("mailto:support@pellevex.example", email.getDataString());
			assertEquals(mail[1], email.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void settingsScreenWritesTheFileTheAppReads() throws Exception {
		ActivityController<SessionActivity> session = launch();
		session.get().onOptionsItemSelected(new RoboMenuItem(R.id.session_settings));
		// The session is stopped before settings open, so its restart later must re-read what the
		// screen wrote.
		session.pause().stop();
		SettingsFragment fragment = openSettings(nextActivity(SettingsActivity.class));
		AppPreferences prefs = new AppPreferences(context());
		// the screen stores its list defaults as strings: the app reads them as numbers
		assertEquals(30000, prefs.getInt("record_update_rate", -1));
		assertEquals(2f, prefs.getFloat("record_update_delta", -1f), 0f);

		choose(fragment, "record_update_rate", "1 minute");
		choose(fragment, "display_orientation", "Landscape");
		click(fragment, "keep_display_on");
		// "1 minute" is stored as 60000, which getFloat also reads back.
		assertEquals(60000f, prefs.getFloat("record_update_rate", -1f), 0f);
		// Earlier service starts are cleared so the next queued service is the one settings sends
		// when it is paused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Pausing the settings screen is what sends the new rate to the reading service.
		settings.pause().stop();
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ElevationReadingService.class.getName(), rate.getComponent().getClassName());
		// The rate change is expected to reach the service as command 5, with RATE in
		// milliseconds: 60000 for one minute.
		assertEquals(5, rate.getIntExtra("CDE", -1));
		assertEquals(60000, rate.getIntExtra("RATE", -1));

		// Restarting the session must apply the landscape and keep-screen-on choices made while it
		// was stopped.
		session.restart().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, session.get().getRequestedOrientation());
		assertTrue((session.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void gpsSourceLocksCalibrationAndTheServiceReadsIt() {
		TestSupport.addPressureSensor();
		// A service is created first with a pressure sensor present, so the sensor preference is
		// enabled and reads Barometer.
		Robolectric.buildService(ElevationReadingService.class).create();
		SettingsFragment fragment = openSettings(new Intent(context(), SettingsActivity.class));
		Preference sensor = fragment.findPreference("elevation_sensor");
		assertTrue(sensor.isEnabled());
		assertEquals("Barometer", sensor.getSummary());
		assertTrue(fragment.findPreference("auto_calibration_rate").isEnabled());

		// Switching to GPS must uncheck and disable automatic calibration and also disable its
		// rate and manual calibration.
		choose(fragment, "elevation_sensor", "GPS");
		assertEquals("GPS", sensor.getSummary());
		CheckBoxPreference auto = (CheckBoxPreference) fragment.findPreference("auto_calibration");
		assertFalse(auto.isEnabled() || auto.isChecked());
		assertFalse(fragment.findPreference("auto_calibration_rate").isEnabled());
		assertFalse(fragment.findPreference("manual_calibration").isEnabled());
		// A newly created service reads the stored sensor choice and so must leave pressure mode.
		Robolectric.buildService(ElevationReadingService.class).create();
		assertFalse(ElevationReadingService.isPressureMode());
	}

	@Test
	public void floatingPanelToggleShowsDraggableElevationOverlay() throws Exception {
		Sensor sensor = TestSupport.addPressureSensor();
		// The session is recording before the panel is shown, so the panel receives readings.
		startRecording();
		SettingsFragment fragment = openSettings(new Intent(context(), SettingsActivity.class));
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// With the panel hidden, the toggle starts FloatingPanelService with command 0;
		// clickForService returns that intent.
		Intent show = clickForService(fragment, "display_floating_panel");
		assertEquals(FloatingPanelService.class.getName(), show.getComponent().getClassName());
		assertEquals(0, show.getIntExtra("CDE", -1));
		// The intent is delivered by hand, since Robolectric only records started services and
		// does not run them.
		ServiceController<FloatingPanelService> floating = Robolectric.buildService(FloatingPanelService.class, show).create().startCommand(0, 1);
		List<FloatingElevationPanel> overlays = overlays();
		assertEquals(1, overlays.size());
		FloatingElevationPanel panel = overlays.get(0);

		// tick feeds 900 hPa, and the panel is expected to show 988 beside its elevation label.
		tick(sensor, 900f);
		assertEquals("Elevation m|988", text(panel, R.id.text_panel_name) + "|" + text(panel, R.id.text_panel_value));
		long t = 0;
		// Touch down at (100,100), then moves to (100,100) and (80,150): a drag of -20 in x and
		// +50 in y. x is measured from the right edge, so moving 20 px left gives x = 20, and y
		// becomes 50.
		for (float[] xy : new float[][] {{100, 100}, {100, 100}, {80, 150}}) {
			panel.dispatchTouchEvent(MotionEvent.obtain(0, t, t++ == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[0], xy[1], 0));
		}
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
		assertEquals("x counts from the right edge", 20, params.x);
		assertEquals(50, params.y);

		floating.withIntent(show).startCommand(0, 2);   // shown again: the panel is replaced
		assertEquals(1, overlays().size());

		// A second click of the toggle sends command 2, and delivering it must remove the panel
		// from the window manager.
		Intent hide = clickForService(fragment, "display_floating_panel");
		assertEquals(2, hide.getIntExtra("CDE", -1));
		floating.withIntent(hide).startCommand(0, 3);
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void widgetConfigAddsFreeTypesAndProTypesOnlyForPro() throws Exception {
		// createWidget registers a widget id for the provider; configure then opens the config
		// activity for that id.
		int id = shadowOf(widgets()).createWidget(PanelWidgetProvider.class, R.layout.appwidget_simple);
		PanelWidgetConfigActivity config = configure(id);
		// Position 5 is a pro-only type: without pro the activity stays open, shows a toast and
		// leaves its result canceled.
		pick(config, 5);
		assertEquals("Available in the pro version only", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		// Position 0 is free: the activity finishes with RESULT_OK and returns the widget id, and
		// the widget shows dashes until a reading arrives.
		pick(config, 0);
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("Elevation m|----", widgetText(id));

		// Pro is set before the second widget is made so that its config accepts position 5.
		new AppPreferences(context()).setBoolean("pro_version", true);
		int proId = shadowOf(widgets()).createWidget(PanelWidgetProvider.class, R.layout.appwidget_simple);
		TestSupport.reset();   // a new process: the provider has received nothing before the configuration
		config = configure(proId);
		pick(config, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals("Elevation gain m|----", widgetText(proId));
		// The first widget's saved configuration must be loaded into widgetPanels, although only
		// the pro widget was configured after the reset.
		assertNotNull("the saved widget is loaded", ((SparseArray<?>) TestSupport.get(PanelWidgetProvider.class, "widgetPanels")).get(id));
	}

	@Test
	public void widgetShowsServiceElevationRelabelsOnUnitAndClearsOnStop() throws Exception {
		Sensor sensor = TestSupport.addPressureSensor();
		// addWidget(0) configures an elevation widget before recording starts.
		int id = addWidget(0);
		ServiceController<ElevationReadingService> reading = startRecording();
		tick(sensor, 900f);
		assertEquals("Elevation m|988", widgetText(id));

		// The unit is stored as a string and announced by broadcast; only the label is expected to
		// change, while the shown value stays 988.
		new AppPreferences(context()).putString("elevation_display_unit", "1");
		context().sendBroadcast(new Intent("com.pellevex.altivario.action.UNIT_CHANGED")
				.putExtra("UNIT_TYPE", "elevation_display_unit").putExtra("UNIT_CHGD", 1));
		TestSupport.idle();
		assertEquals("Elevation ft|988", widgetText(id));

		// Command 2 to the reading service ends recording, and the widget must fall back to
		// dashes.
		reading.withIntent(new Intent().putExtra("CDE", 2)).startCommand(0, 2);
		TestSupport.idle();
		assertEquals("Elevation ft|----", widgetText(id));
	}

	@Test
	public void widgetMmHgAndMetresPerMinuteShowAndResize() throws Exception {
		AppPreferences prefs = new AppPreferences(context());
		// Units are stored as strings before the widgets are added, so both widgets use them from
		// their first update.
		prefs.putString("pressure_display_unit", "2");
		prefs.putString("climb_rate_display_unit", "5");
		Sensor sensor = TestSupport.addPressureSensor();
		int pressure = addWidget(1);
		int climb = addWidget(4);
		startRecording();
		tick(sensor, 900f);
		// 900 hPa is 675.06 mmHg (900 × 0.75006), shown with two decimals.
		assertEquals("Pressure mmHg|675.06", widgetText(pressure));
		// After a single reading, the climb-rate widget is still expected to show dashes.
		assertEquals("Climb rate m/min|----", widgetText(climb));

		// the text is sized to the widget: a widget narrower than "-999" gets the smallest size
		float narrow = resize(climb, 3, 300);
		// The narrow size must still be at least 1 px and below the size at 400 px, and the
		// pressure widget at 400 px must also exceed it.
		float wide = resize(climb, 400, 300);
		assertTrue(narrow + " < " + wide, narrow >= 1 && narrow < wide);
		assertTrue(resize(pressure, 400, 300) > narrow);
		resize(shadowOf(widgets()).createWidget(PanelWidgetProvider.class, R.layout.appwidget_simple), 400, 300);   // never configured: ignored
	}

	@Test
	public void upgradeShowsPriceUnpaidPurchaseStaysFreeAndFollowOpensPage() {
		// The stored price string is expected to be shown as given, with its own comma and
		// currency sign.
		new AppPreferences(context()).setString("price_upgrade", "1,99 €");
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		TextView buy = (TextView) upgrade.findViewById(R.id.upgrade_activity_buy_pro);
		assertEquals("Buy the pro version: 1,99 €", buy.getText().toString());
		assertTrue(upgrade.billingReady);

		// With billing ready, tapping buy without a paid purchase must not grant pro, show a
		// toast, start an activity or finish the screen.
		buy.performClick();
		assertFalse(new AppPreferences(context()).getBoolean("pro_version", false));
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(upgrade).getNextStartedActivity());
		assertFalse(upgrade.isFinishing());

		upgrade.findViewById(R.id.upgrade_activity_follow_FB).performClick();
		Intent follow = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals("http://facebook.com/samplevendor", follow.getDataString());
	}

	@Test
	public void refusedPromoCodeShowsInvalidAndReenablesTheField() {
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		EditText code = (EditText) upgrade.findViewById(R.id.upgrade_activity_enter_promo_code);
		// The code has surrounding spaces; on Done the field is expected to be cleared and
		// disabled, and its hint to show that the check is in progress.
		code.setText(" ALTI-2024 ");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(code.isEnabled());
		assertEquals("", code.getText().toString());
		assertEquals("Validating the promo code…", code.getHint().toString());

		// Running the main looper delivers the refusal: the field is enabled again, the hint
		// reports the invalid code and pro stays unset.
		TestSupport.idle();
		assertTrue(code.isEnabled());
		assertEquals("Invalid promo code", code.getHint().toString());
		assertFalse(new AppPreferences(context()).getBoolean("pro_version", false));
	}

	@Test
	public void helpOpensThePageForTheDeviceLanguage() {
		assertTrue(helpUrl().endsWith("/help/en/toc.html"));
		// setQualifiers changes the device locale, so a newly built help activity is expected to
		// load the French page.
		RuntimeEnvironment.setQualifiers("fr");
		assertTrue(helpUrl().endsWith("/help/fr/toc.html"));
	}

	@Test
	public void signedPreferencesReadStringNumbersAndRejectBadSignatures() {
		AppPreferences prefs = new AppPreferences(context());
		// Numbers stored as strings are parsed on read: "2.5" gives 2 from getInt and 2.5 from
		// getFloat, and an int 20 gives 20.0 from getFloat.
		prefs.putString("record_update_rate", "30000");
		prefs.putString("record_update_delta", "2.5");
		prefs.putInt("gps_accuracy", 20);
		assertEquals(30000, prefs.getInt("record_update_rate", 0));
		assertEquals(30000f, prefs.getFloat("record_update_rate", 0f), 0f);
		assertEquals(2, prefs.getInt("record_update_delta", 0));
		assertEquals(2.5f, prefs.getFloat("record_update_delta", 0f), 0f);
		assertEquals(20f, prefs.getFloat("gps_accuracy", 0f), 0f);
		// A missing key returns the caller's default.
		assertEquals(7, prefs.getInt("missing", 7));

		com.pellevex.util.SignedPreferences signer = new com.pellevex.util.SignedPreferences(context(), AppPreferences.PREFS_NAME);
		// putSignedBoolean stores the value signed with key-one; a reader with key-two or with no
		// key is expected to get the default, false.
		signer.setSigningKey("key-one");
		signer.putSignedBoolean("pro_version", true);
		assertTrue(signer.getBoolean("pro_version", false));
		com.pellevex.util.SignedPreferences other = new com.pellevex.util.SignedPreferences(context(), AppPreferences.PREFS_NAME);
		other.setSigningKey("key-two");
		assertFalse("wrong signature reads as the default", other.getBoolean("pro_version", false));
		assertFalse("no key cannot verify", new AppPreferences(context()).getBoolean("pro_version", false));
		// After a plain setBoolean on the same file, the key-two reader sees true, so an unsigned
		// value is read as written.
		prefs.setBoolean("pro_version", true);
		assertTrue("a plain write drops the signature", other.getBoolean("pro_version", false));
	}

	// --- helpers ---

	private static ActivityController<SessionActivity> launch() {
		// The package's launcher intent is used, so the activity opened is the one the launcher
		// would open.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.pellevex.altivario");
		ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, launch).setup();
		// Idling runs the work posted during setup before the test continues.
		TestSupport.idle();
		return controller;
	}

	private static ServiceController<ElevationReadingService> deliver(Intent intent) {
		// startCommand runs onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(ElevationReadingService.class, intent).create().startCommand(0, 1);
	}

	private static ServiceController<ElevationReadingService> startRecording() {
		// A session is opened first, then the service gets command 0 with a 1000 ms rate.
		new SessionManager(context()).startSession();
		ServiceController<ElevationReadingService> c = deliver(new Intent().putExtra("CDE", 0).putExtra("RATE", 1000));
		TestSupport.idle();
		return c;
	}

	private static void tick(Sensor sensor, float hPa) {
		// The main looper clock advances 1.5 s, more than the 1000 ms rate, before the reading is
		// fed and the resulting updates are run.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		TestSupport.feedPressure(sensor, hPa);
		TestSupport.idle();
	}

	/** The latest service intent with the given command the app started. */
	private static Intent startedService(int command) {
		// Intents are taken off the started-service queue in order and non-matching ones are
		// dropped, so later calls no longer see any intent read here.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (intent.getIntExtra("CDE", -1) == command) return intent;
		}
		// A queue that runs out without a match fails the test.
		throw new AssertionError("no service command " + command);
	}

	private static Intent nextActivity(Class<?> expected) {
		// getNextStartedActivity removes the intent it returns; an empty queue gives null, which
		// fails at getComponent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private SettingsFragment openSettings(Intent intent) {
		// setup runs create, start and resume; the controller is kept in the settings field for
		// pausing later.
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// The activity places its SettingsFragment in android.R.id.content, where it is looked up.
		return (SettingsFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Picks an entry in the list preference's own dialog, as the user does. */
	private static void choose(SettingsFragment fragment, String key, String entry) {
		ListPreference pref = (ListPreference) fragment.findPreference(key);
		pref.performClick(fragment.getPreferenceScreen());
		TestSupport.idle();
		// The entry's index picks the dialog row; an entry that is not in the list gives -1, and
		// the check below fails.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(pref.getEntries()).indexOf(entry));
		TestSupport.idle();
		assertEquals(entry, pref.getEntry());
	}

	private static Intent click(SettingsFragment fragment, String key) {
		// Returns the next started activity, or null when the click started none.
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent clickForService(SettingsFragment fragment, String key) {
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private static List<FloatingElevationPanel> overlays() {
		List<FloatingElevationPanel> panels = new ArrayList<>();
		// Only FloatingElevationPanel views are counted, so other windows the app adds are
		// ignored.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context().getSystemService(WindowManager.class))).getViews()) {
			if (view instanceof FloatingElevationPanel) panels.add((FloatingElevationPanel) view);
		}
		return panels;
	}

	private static AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(context());
	}

	private static PanelWidgetConfigActivity configure(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(PanelWidgetConfigActivity.class, intent).setup().get();
	}

	private static void pick(PanelWidgetConfigActivity config, int position) {
		ListView list = ((ListFragment) config.getFragmentManager().findFragmentById(R.id.widget_config_list)).getListView();
		// A real row view from the adapter is passed, so the click listener gets the same
		// arguments as from a user's tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int addWidget(int type) {
		int id = shadowOf(widgets()).createWidget(PanelWidgetProvider.class, R.layout.appwidget_simple);
		// Configuring through pick follows the user's path, so the provider receives the widget's
		// type as it would in use.
		pick(configure(id), type);
		return id;
	}

	private static String widgetText(int widgetId) {
		// The host's current view of the widget, as rendered from the provider's last update.
		View view = shadowOf(widgets()).getViewFor(widgetId);
		return text(view, R.id.text_panel_name) + "|" + text(view, R.id.text_panel_value);
	}

	/** The host reports a new size; returns the value's text size in px. */
	private static float resize(int widgetId, int width, int height) {
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
		// setClass sends the broadcast straight to the provider; the options bundle carries the
		// new maximum width and height.
		context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(context(), PanelWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		TestSupport.idle();
		// getTextSize returns pixels.
		return ((TextView) shadowOf(widgets()).getViewFor(widgetId).findViewById(R.id.text_panel_value)).getTextSize();
	}

	private static String helpUrl() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The URL is read from the WebView's shadow, which records what was loaded.
		return shadowOf((WebView) help.findViewById(R.id.help_activity_webview)).getLastLoadedUrl();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String texts(View view) {
		// The result starts with a bar, and each TextView adds its text and a bar, so a group
		// holding TextViews "A" and "B" gives "||A||B|".
		StringBuilder out = new StringBuilder("|");
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
