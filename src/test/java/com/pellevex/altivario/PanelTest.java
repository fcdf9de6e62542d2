/*
 * Robolectric tests of SessionActivity's panel pages. They cover adding and removing panels
 * through the options menu and its chooser dialog, each panel type's value after a series of
 * samples, rebinding a panel to a chosen checkpoint, the graph panels' replayed history, live
 * updates and zoom gestures, and UnitConverter's conversions. Each test starts from
 * TestSupport.reset() and launches the activity with its ElevationReadingService. Samples then
 * arrive as local broadcasts, and the main looper clock is advanced before each one so that
 * timestamps move forward. Views are reached through the pager's fragments, and the graph's
 * internal fields are read by reflection.
 */
package com.pellevex.altivario;

import static com.pellevex.altivario.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (panels), 6 (checkpoint picker) and 7 (graph panels), unit conversion and relabelling. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * Set by launch(), which must run before page() or dialog() is used.
	 */
	private SessionActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void menuAddsPanelsAndLongPressRemovesThem() {
		launch();
		AppPreferences prefs = new AppPreferences(context());
		// panels_list0 is the list that page(1) edits below. It starts with types 0 and 2.
		assertEquals("[0,2]", prefs.getString("panels_list0", null));
		assertEquals("[4,5]", prefs.getString("panels_list1", null));
		pick(openAddPanel(), 9);   // elevation graph: pro only
		assertEquals(context().getString(R.string.pro_version_only), ShadowToast.getTextOfLatestToast());
		// The refused add leaves the page with its two default panels.
		assertEquals(2, page(1).getNbPanels());
		// Chooser rows map to panel types, so row 3 adds type 3. It is accepted without the pro
		// flag.
		pick(openAddPanel(), 3);
		prefs.setBoolean("pro_version", true);   // as the upgrade does
		pick(openAddPanel(), 10);
		assertEquals("[0,2,3,10]", prefs.getString("panels_list0", null));
		// A long press on panel index 1, type 2, removes it from the page and from the stored
		// list.
		assertTrue(panelAt(page(1), 1).performLongClick());
		assertEquals("[0,3,10]", prefs.getString("panels_list0", null));
		// Three panels with a divider between each pair gives 2*3-1 = 5 children.
		assertEquals(5, page(1).getChildCount());
		// A new page (app restart) rebuilds the saved layout.
		PanelLayout restored = new PanelLayout(activity, 0, activity.currentSession());
		// The rebuilt page follows the stored order [0,3,10].
		assertTrue(panelAt(restored, 1) instanceof MinElevationPanel);
		assertTrue(panelAt(restored, 2) instanceof PressureGraphPanel);
		// Seven adds of type 1 take the page from 3 to 10 panels.
		for (int n = 3; n < 10; n++) pick(openAddPanel(), 1);
		assertEquals(10, page(1).getNbPanels());
		// At 10 panels, no chooser fragment is created, so dialog() returns null and a toast is
		// shown instead.
		assertNull(openAddPanel());
		assertEquals(context().getString(R.string.maxNbPanelsReached), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyPanelTypeShowsLiveSamples() {
		AppPreferences prefs = new AppPreferences(context());
		prefs.setBoolean("pro_version", true);
		// An empty saved list makes panel index equal panel type after the loop below.
		prefs.setString("panels_list0", "[]");
		launch();
		for (int type = 0; type <= 10; type++) page(1).addPanel(type);
		assertEquals("[0,1,2,3,4,5,6,7,8,9,10]", prefs.getString("panels_list0", null));
		// Altitudes are 1000, 1010, 1040 and 1030 m, with 30 s between the later samples.
		sample(1000, 900f, 1000f);
		sample(30000, 899f, 1010f);
		sample(30000, 896f, 1040f);
		sample(30000, 897f, 1030f);
		// elevation, pressure, max, min, climb rate (m/s, smoothed), average climb rate, gain, cumulative gain and loss
		String[] expected = {"1030", "897.00", "1040", "1000", "0.2", "0.3", "30", "40", "-10"};
		// For example, gain is 1030-1000 = 30, cumulative gain is 10+30 = 40, loss is -10, and the
		// average climb rate is 30 m over 90 s, shown as 0.3.
		for (int type = 0; type <= 8; type++) {
			assertEquals("type " + type, expected[type], value(panelAt(page(1), type)));
		}
		sample(30000, 897f, Float.MAX_VALUE);   // no altitude: dashes
		assertEquals("----", value(panelAt(page(1), 0)));
		// Graph types 9 and 10 are checked by getType, not by a value text.
		assertEquals(9, ((BasePanel) panelAt(page(1), 9)).getType());
		assertEquals(10, ((BasePanel) panelAt(page(1), 10)).getType());
	}

	@Test
	public void checkpointPickerBindsTheChosenCheckpoint() {
		launch();
		sample(1000, 900f, 1000f);
		sample(30000, 899f, 1030f);
		// The custom checkpoint is inserted after the 1030 m sample and before the 1050 m one.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.session_insert_chkpt));
		sample(30000, 897f, 1050f);
		// Index 1 holds type 2 from the default list, the maximum panel.
		View max = panelAt(page(1), 1);
		// While the range ends at live, it includes the newest sample.
		assertEquals("1050", value(max));
		TextView end = (TextView) max.findViewById(R.id.text_panel_checkpoint_end);
		// Tapping the end label opens the checkpoint chooser, tagged chkpChooserFragmentId.
		assertTrue(end.performClick());
		TestSupport.idle();
		AlertDialog picker = dialog("chkpChooserFragmentId");
		ListAdapter rows = picker.getListView().getAdapter();
		String custom = context().getString(R.string.chkpt_custom) + " 1";
		// The rows are expected in this order: start, the numbered custom checkpoint, then live.
		String[] names = {context().getString(R.string.chkpt_start), custom, context().getString(R.string.chkpt_live)};
		assertEquals(names.length, rows.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(rows.getView(i, null, picker.getListView()), R.id.chkp_list_row_name));
		}
		// Row 1 ends the range at the custom checkpoint.
		shadowOf(picker.getListView()).performItemClick(1);
		TestSupport.idle();
		assertEquals(custom, end.getText().toString());
		assertEquals("1030", value(max));   // highest stored sample from the start to the custom checkpoint
		sample(30000, 890f, 1100f);         // a closed range ignores live samples
		assertEquals("1030", value(max));
	}

	@Test
	public void graphPanelsReplayHistoryAddLiveSamplesAndToggleZoom() throws Exception {
		new AppPreferences(context()).setBoolean("pro_version", true);
		launch();
		sample(1000, 900f, 1000f);
		sample(30000, 899f, 1010f);
		// Both graph panels are added after two samples are stored, so they load that history.
		page(1).addPanel(9);
		page(1).addPanel(10);
		// Lets the graph panels finish loading stored samples before their fields are read.
		TestSupport.idle();
		AdjustableHistogramView elevation = graph(panelAt(page(1), 2));
		AdjustableHistogramView pressure = graph(panelAt(page(1), 3));
		// field() reads values that the view keeps internally. Here the last and lowest plotted
		// values come from the two stored samples.
		assertEquals(1010f, (Float) field(elevation, "lastValue"), 0f);
		assertEquals(1000f, (Float) field(elevation, "minValue"), 0f);
		assertEquals(899f, (Float) field(pressure, "lastValue"), 0f);
		// The live sample after loading raises maxValue to 1030 and moves both graphs' lastValue.
		sample(30000, 897f, 1030f);
		assertEquals(1030f, (Float) field(elevation, "maxValue"), 0f);
		assertEquals(897f, (Float) field(pressure, "lastValue"), 0f);

		// Double tap: zoom mode, the pager leaves touches to the page; then pinch (x2 horizontally) and drag (100 px).
		long t = SystemClock.uptimeMillis();
		// Two taps 200 ms apart count as a double tap.
		tap(elevation, t);
		tap(elevation, t + 200);
		assertTrue(page(1).getZoomMode());
		assertTrue(activity.pagerAdapter.isPageActive(1));
		// Scale and the screen x of time 60000 are saved so the gestures' effect can be measured.
		float scaleX = elevation.scaleX;
		float x = elevation.toScreenX(60000f);
		touch(elevation, t + 2000, MotionEvent.ACTION_DOWN, 100);
		// The second pointer goes down with index 1 in the action bits. The fingers start at x 100
		// and 300.
		touch(elevation, t + 2010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
		touch(elevation, t + 2020, MotionEvent.ACTION_MOVE, 100, 500);
		// Only the second finger moves, from 300 to 500 and then to 900.
		touch(elevation, t + 2030, MotionEvent.ACTION_MOVE, 100, 900);
		touch(elevation, t + 2040, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 900);
		touch(elevation, t + 2050, MotionEvent.ACTION_UP, 100);
		// The pinch is expected to double the horizontal scale, within 1e-4 of the old scale.
		assertEquals(2 * scaleX, elevation.scaleX, scaleX * 1e-4f);
		touch(elevation, t + 4000, MotionEvent.ACTION_DOWN, 100);
		touch(elevation, t + 4010, MotionEvent.ACTION_MOVE, 150);
		touch(elevation, t + 4020, MotionEvent.ACTION_MOVE, 250);
		// After the zoom, time 60000 is expected at twice its old screen x, plus the 100 px drag.
		assertEquals(2 * x + 100, elevation.toScreenX(60000f), 0.01f);
		tap(elevation, t + 6000);
		// A second double tap leaves zoom mode, and the pager takes touches again.
		tap(elevation, t + 6200);
		assertFalse(activity.pagerAdapter.isPageActive(1));
	}

	/** Job 7 with one stored sample: the graph keeps it and scales the next live sample after layout. */
	@Test
	public void graphWithOneStoredSampleKeepsItAndScalesTheNextLiveSample() throws Exception {
		new AppPreferences(context()).setBoolean("pro_version", true);
		launch();
		sample(1000, 900f, 1000f);
		// Timestamp of the only stored sample, read at the same clock value that sample() used to
		// stamp it.
		long stored = SystemClock.elapsedRealtime();
		page(1).addPanel(9);
		TestSupport.idle();
		AdjustableHistogramView elevation = graph(panelAt(page(1), 2));
		sample(30000, 897f, 1030f);
		// startTime stays at the stored sample when the live one arrives.
		assertEquals(stored, (long) (Long) field(elevation, "startTime"));
		// With one stored point and one live point, toScreenX must still give a number rather than
		// NaN.
		assertFalse(Float.isNaN(elevation.toScreenX(stored)));
	}

	@Test
	public void unitConverterConvertsEveryUnit() {
		// Altitude unit 0 is metres, with no change, and unit 1 is feet.
		assertEquals(100f, UnitConverter.toDisplayAltitude(100f, 0), 0f);
		assertEquals(328.08f, UnitConverter.toDisplayAltitude(100f, 1), 0.01f);
		assertEquals(100f, UnitConverter.fromDisplayAltitude(328.08f, 1), 0.001f);
		assertEquals(328.08f, UnitConverter.fromDisplayAltitude(328.08f, 0), 0f);
		// Input is per millisecond, so 0.001 is 1 m/s: 3600 m/h, 1 m/s, 196.85 ft/min, 3.2808
		// ft/s, 1.9438 knots and 60 m/min.
		float[] oneMetrePerSecond = {3600f, 1f, 196.85f, 3.2808f, 1.9438f, 60f};
		for (int unit = 0; unit <= 5; unit++) {
			// The tolerance is relative, 1e-4 of each expected value.
			assertEquals("rate unit " + unit, oneMetrePerSecond[unit], UnitConverter.toDisplayRate(0.001f, unit), oneMetrePerSecond[unit] * 1e-4f);
		}
		assertEquals(1013.25f, UnitConverter.toDisplayPressure(1013.25f, 0), 0f);
		// 1013.25 hPa is 29.921 inHg and 760 mmHg.
		assertEquals(29.921f, UnitConverter.toDisplayPressure(1013.25f, 1), 0.001f);
		assertEquals(760.0f, UnitConverter.toDisplayPressure(1013.25f, 2), 0.01f);
	}

	private void launch() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.pellevex.altivario");
		activity = Robolectric.buildActivity(SessionActivity.class, launch).setup().get();
		// The service the activity started (no pressure sensor: GPS mode) sends START; samples stand in for its fixes.
		ServiceController<ElevationReadingService> service = Robolectric.buildService(ElevationReadingService.class).create();
		// Hands every queued start intent to the service in the order it was queued.
		for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
			service.withIntent(started).startCommand(0, 1);
		}
		// Runs posted work so the pages and panels exist before the test reads them.
		TestSupport.idle();
	}

	private PanelLayout page(int i) {
		// Pager item i is a fragment whose root view is a PanelLayout.
		return (PanelLayout) activity.pagerAdapter.getItem(i).getView();
	}

	/** Panels alternate with dividers in their layout. */
	private static View panelAt(PanelLayout layout, int i) {
		// Children 0, 2, 4… are panels and 1, 3… are dividers, so panel i is child 2i.
		return layout.getChildAt(2 * i);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String value(View panel) {
		return text(panel, R.id.text_panel_value);
	}

	/** Broadcasts one sample as ElevationReadingService does, the given time after the last one. */
	private static void sample(long afterMs, float hPa, float metres) {
		// Advancing the clock first makes elapsedRealtime move by afterMs before it stamps the
		// sample.
		ShadowLooper.idleMainLooper(afterMs, TimeUnit.MILLISECONDS);
		long now = SystemClock.elapsedRealtime();
		// Both elapsed-time extras carry the same value. A Float.MAX_VALUE altitude reads as no
		// altitude.
		LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("com.pellevex.altivario.action.ELEVATION_CHANGED")
				.putExtra("ALT_CHGD_RTS", now).putExtra("ALT_CHGD_ATS", now).putExtra("ALT_CHGD_WC", System.currentTimeMillis())
				.putExtra("ALT_CHGD_P", hPa).putExtra("ALT_CHGD_A", metres));
		// Lets the receivers run so the panels update before the test asserts.
		TestSupport.idle();
	}

	private AlertDialog dialog(String tag) {
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		// Null when no fragment has the tag, as happens when the panel limit is reached.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	private AlertDialog openAddPanel() {
		// The add-panel item shows its chooser as a DialogFragment tagged
		// panelViewChooserFragmentId.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.session_add_panel));
		TestSupport.idle();
		return dialog("panelViewChooserFragmentId");
	}

	private static void pick(AlertDialog dialog, int row) {
		// Acts as a tap on the row, and the idle lets its handler run.
		shadowOf(dialog.getListView()).performItemClick(row);
		TestSupport.idle();
	}

	/** Calls the listener the preference framework calls when a list entry is chosen. */
	private static AdjustableHistogramView graph(View panel) {
		// Returns the histogram view inside a graph panel.
		return (AdjustableHistogramView) panel.findViewById(R.id.histogram_panel_histo);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the exact runtime class, not inherited
		// ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void tap(View view, long time) {
		// Down and up at x 100, 50 ms apart.
		touch(view, time, MotionEvent.ACTION_DOWN, 100);
		touch(view, time + 50, MotionEvent.ACTION_UP, 100);
	}

	/** One finger per x, all at y 100. */
	private static void touch(View view, long time, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0 to n-1 in argument order.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		// The down time is set 10 ms before the event time. For the pointer-down and pointer-up
		// actions, the caller must put the pointer index into the action bits.
		view.dispatchTouchEvent(MotionEvent.obtain(time - 10, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
