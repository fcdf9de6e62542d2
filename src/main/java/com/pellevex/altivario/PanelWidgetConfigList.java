/*
 * Lists the widget panel types inside PanelWidgetConfigActivity, using the pro list when the
 * "pro_version" preference is set. A tap either hands the row position back to the activity as the
 * panel type or shows a pro-only notice. onStart then adds or removes the ad banner according to
 * the same flag.
 */
package com.pellevex.altivario;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

public class PanelWidgetConfigList extends ListFragment {
	private boolean proVersion;

	@Override
	public void onActivityCreated(Bundle inState) {
		super.onActivityCreated(inState);

		AppPreferences prefs = new AppPreferences(getActivity());
		proVersion = prefs.getBoolean("pro_version", false);

		// Both lists share the one icon array, so the free list's rows line up with the first
		// icons.
		int resId = proVersion ? R.array.widget_panel_type_entries_pro : R.array.widget_panel_type_entries;

		setListAdapter(new PanelListAdapter<String>(getActivity(), R.layout.panel_list_row, getResources().getStringArray(resId), R.array.widget_panel_type_icons));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)  {
		// Without the pro flag, only positions 0 to 4 (the first five rows) can be chosen.
		if (proVersion || position <= 4) {
			PanelWidgetConfigActivity parent = (PanelWidgetConfigActivity) getActivity();

			// The row position is passed on unchanged as the panel type id, so the order of the
			// string array decides which type each row yields.
			parent.finishWithResult(position);
		} else {
			Toast.makeText(getActivity(), R.string.pro_version_only, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		AppPreferences prefs = new AppPreferences(getActivity());
		boolean proVersion = prefs.getBoolean("pro_version", false);

		// remove the existing ad view
		if (proVersion) {
			// Pro users lose any banner found in the fragment's view, while others get the banner
			// layout inflated into that view.
			View adView = getView().findViewById(R.id.adView);

			if (adView != null) ((ViewGroup) getView()).removeView(adView);
		}

		// add an ad view
		else getActivity().getLayoutInflater().inflate(R.layout.ad_banner, (ViewGroup) getView());
	}
}
