package com.pellevex.altivario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Shared test helpers. The app keeps its database, session and service state in static fields,
 * which outlive a test in the same JVM: reset() puts them back as a fresh process has them.
 */
final class TestSupport {
	private TestSupport() {}

	static void reset() throws Exception {
		set(SessionManager.class, "dbOpened", false);
		SessionManager.currentSessionId = -3;
		set(SessionManager.class, "elevationReceiver", null);
		set(ElevationReadingService.class, "state", 0);
		set(ElevationReadingService.class, "usingPressure", false);
		ElevationReadingService.calibrationState = 0;
		ElevationReadingService.pressureSensor = null;
		set(PanelWidgetProvider.class, "prefs", null);
		((SparseArray<?>) get(PanelWidgetProvider.class, "widgetPanels")).clear();
		// The support library keeps its broadcast manager, and the receivers of earlier tests, in a static.
		set(LocalBroadcastManager.class, "mInstance", null);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the device a pressure sensor; the service finds it in onCreate. */
	static Sensor addPressureSensor() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	/** Delivers one pressure reading (hPa) to the listeners registered on the sensor manager. */
	static void feedPressure(Sensor sensor, float hPa) {
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {hPa}).setTimestamp(1).build());
	}

	static Object get(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
