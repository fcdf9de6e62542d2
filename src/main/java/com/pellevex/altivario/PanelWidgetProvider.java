/*
 * Keeps one WidgetPanelRenderer per home-screen widget id in a static map and saves it to the
 * "widgets_list" preference as JSON pairs of widget id and type. The first broadcast, or addWidget
 * when none has arrived yet, rebuilds the map from that JSON. Later broadcasts remove deleted
 * widgets, refresh every widget on the app's start, pause, stop, elevation and unit actions, or
 * resize text when the host reports new size options. updateWidget rebuilds a widget's views, lets
 * its renderer apply the event, and attaches a click that opens SessionActivity.
 */
package com.pellevex.altivario;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PanelWidgetProvider extends AppWidgetProvider {
	/**
	 * Static, so the map outlives the provider object that handles a single broadcast.
	 */
	private static SparseArray<WidgetPanelRenderer> widgetPanels = new SparseArray<WidgetPanelRenderer>();
	private Context context;
	/**
	 * Also acts as the loaded flag: while it is null, the saved widget list has not been read into
	 * widgetPanels.
	 */
	private static AppPreferences prefs = null;

	/**
	 * Rewrites the whole list on each change; only each widget's type is stored, not any other
	 * renderer state.
	 */
	private static void saveWidgetsList() {
		Gson gson = new Gson();
		SparseIntArray list = new SparseIntArray();

		for (int i = 0; i < widgetPanels.size(); i++) list.put(widgetPanels.keyAt(i), widgetPanels.get(widgetPanels.keyAt(i)).getWidgetType());

		prefs.putString("widgets_list", gson.toJson(list));
	} 

	private void removeWidget(int id) {
		widgetPanels.remove(id);

		saveWidgetsList();
	}

	/**
	 * Called by the configuration activity before it draws the widget through updateWidget.
	 */
	static void addWidget(Context context, int widgetId, int panelListId) {
		// Loads the saved widgets list first when no broadcast has reached the provider yet.
		if (prefs == null) new PanelWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		WidgetPanelRenderer panel = new WidgetPanelRenderer(context, panelListId);
		widgetPanels.put(widgetId, panel);

		saveWidgetsList();

		RemoteViews views = panel.buildRemoteViews(context);
		panel.startTracking(context, views);
	}

	private void updateAllWidgets(Context context, Intent intent, String widgetEvent) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, PanelWidgetProvider.class));

		for (int widgetId : widgetIds) updateWidget(context, intent, widgetEvent, widgetId);
	}

	/**
	 * Static so the configuration activity can draw one widget directly, passing null for both the
	 * intent and the event.
	 */
	static void updateWidget(Context context, Intent intent, String widgetEvent, int widgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		WidgetPanelRenderer panel = widgetPanels.get(widgetId);

		// Ids without a stored renderer, such as widgets whose configuration never finished, are
		// skipped.
		if (panel != null) {
			RemoteViews views = panel.buildRemoteViews(context);
			panel.handleIntent(context, views, intent, widgetEvent);

			// open the session activity when the widget is clicked
			Intent intentClick = new Intent(context, SessionActivity.class);
			intentClick.putExtra("openFromNotif", true);

			PendingIntent clickPI = PendingIntent.getActivity(context, 0, intentClick, 0);
			views.setOnClickPendingIntent(R.id.widget_container, clickPI);

			manager.updateAppWidget(widgetId, views);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		if (prefs == null) {
		    prefs = new AppPreferences(context);
		    Gson gson = new Gson();
		    // The saved list is read back as a SparseArray of Double values, so each type is
		    // unboxed and cast to int (a stored 3.0 becomes type 3). A null result leaves the map
		    // empty.
		    Type widgetsType = new SparseDoubleTypeToken(this).getType();
    		SparseArray<Double> widgets = gson.fromJson(prefs.getString("widgets_list", ""), widgetsType);

		    if (widgets != null) {
			    for (int i = 0; i < widgets.size(); i++) widgetPanels.put(widgets.keyAt(i), new WidgetPanelRenderer(context, (int) (double) widgets.get(widgets.keyAt(i))));
		    }
		}
		
		// super.onReceive is never called, so every action is matched by the string checks below.
		// Any other action, such as the enabled action sent by addWidget, only triggers the
		// loading above.
		String widgetEvent = intent.getAction();

		// forget a deleted widget
		if (widgetEvent.equals("android.appwidget.action.APPWIDGET_DELETED")) removeWidget(intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		else if (widgetEvent.equals("com.pellevex.altivario.action.START") || widgetEvent.equals("com.pellevex.altivario.action.PAUSE") || widgetEvent.equals("com.pellevex.altivario.action.STOP") || widgetEvent.equals("com.pellevex.altivario.action.ELEVATION_CHANGED") || widgetEvent.equals("com.pellevex.altivario.action.UNIT_CHANGED")) {
			updateAllWidgets(context, intent, widgetEvent);
		} else if (widgetEvent.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
			Bundle options = intent.getExtras().getBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS);

			// Size options are read only on API 16 and later; older devices ignore the change.
			if (options != null && Build.VERSION.SDK_INT >= 16) {
				int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
				int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

				int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				WidgetPanelRenderer panel = widgetPanels.get(widgetId);
				// A widget whose configuration was never saved has no panel.
				if (panel == null) return;
				RemoteViews views = panel.buildRemoteViews(context);

				panel.resizeText(context, views, maxWidth, maxHeight);

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				appWidgetManager.updateAppWidget(widgetId, panel.buildRemoteViews(context));
			}
		}
	}
}
