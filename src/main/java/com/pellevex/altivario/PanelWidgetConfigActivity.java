/*
 * Configuration step shown when a panel widget is added. The result is canceled by default, and
 * only finishWithResult, called by the list fragment, registers the widget with its panel type,
 * draws it, and returns RESULT_OK with the widget id.
 */
package com.pellevex.altivario;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.pellevex.util.AnalyticsActivity;

public class PanelWidgetConfigActivity extends AnalyticsActivity {

	private int widgetId;

	void finishWithResult(int panelListId) {
		Intent resultValue = new Intent();

		PanelWidgetProvider.addWidget(this, widgetId, panelListId);
		PanelWidgetProvider.updateWidget(this, null, null, widgetId);

		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Bundle extras = getIntent().getExtras();
		
		// Setting cancel first means that leaving with back makes the host discard the new widget.
		setResult(RESULT_CANCELED);

		if (extras != null) {
			// Without the id extra, widgetId holds INVALID_APPWIDGET_ID.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			setContentView(R.layout.widget_config_activity);
		}
	}

}
