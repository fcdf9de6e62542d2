/*
 * Builds the settings screen from R.xml.settings, using the AppPreferences.PREFS_NAME file. Each
 * list shows its current entry as its summary, and each setting gets a listener that refreshes
 * summaries, broadcasts unit changes or sends service commands. The sensor and calibration items
 * are enabled according to ElevationReadingService's state and whether a sensor exists. Non-pro
 * users get an ad banner appended in onCreateView. onStart removes the banner and disables the
 * upgrade item once pro_version is set.
 */
package com.pellevex.altivario;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevex.util.SignedCheckBoxPreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences appPreferences = new AppPreferences(getActivity());

		// The file name must be set before addPreferencesFromResource, so the screen loads and
		// saves the same values AppPreferences reads.
		getPreferenceManager().setSharedPreferencesName(
				AppPreferences.PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);


		// Clicking either item launches the attached activity, with no click listener involved.
		findPreference("pro_version").setIntent(new Intent(getActivity(), UpgradeActivity.class));
		findPreference("help").setIntent(new Intent(getActivity(), HelpActivity.class));

		ListPreference gpsRate = (ListPreference)findPreference("gps_sampling_rate");
		// getEntry gives the label of the stored value, or null when it matches no entry, which
		// leaves the summary blank.
		gpsRate.setSummary(gpsRate.getEntry());
		gpsRate.setOnPreferenceChangeListener(new GpsSamplingRateListener(this));

		ListPreference updateRate = (ListPreference)findPreference("record_update_rate");
		updateRate.setSummary(updateRate.getEntry());
		updateRate.setOnPreferenceChangeListener(new RecordUpdateRateListener(this));

		ListPreference updateDelta = (ListPreference)findPreference("record_update_delta");
		updateDelta.setSummary(updateDelta.getEntry());
		updateDelta.setOnPreferenceChangeListener(new RecordUpdateDeltaListener(this));

		ListPreference elevationUnit = (ListPreference)findPreference("elevation_display_unit");
		elevationUnit.setSummary(elevationUnit.getEntry());
		elevationUnit.setOnPreferenceChangeListener(new ElevationUnitListener(this));

		ListPreference climbRateUnit = (ListPreference)findPreference("climb_rate_display_unit");
		climbRateUnit.setSummary(climbRateUnit.getEntry());
		climbRateUnit.setOnPreferenceChangeListener(new ClimbRateUnitListener(this));

		ListPreference pressureUnit = (ListPreference)findPreference("pressure_display_unit");
		pressureUnit.setSummary(pressureUnit.getEntry());
		pressureUnit.setOnPreferenceChangeListener(new PressureUnitListener(this));

		ListPreference accuracy = (ListPreference)findPreference("gps_accuracy");
		accuracy.setSummary(accuracy.getEntry());
		accuracy.setOnPreferenceChangeListener(new EntrySummaryListener(this));

		ListPreference sensor = (ListPreference)findPreference("elevation_sensor");
		//The sensor cannot be changed during a reading.
		if(!ElevationReadingService.isStopped()){
			sensor.setEnabled(false);
			((SignedCheckBoxPreference) findPreference("geoid_correction")).setEnabled(false);
		}

		// Without a sensor the list is fixed on the GPS label and disabled, whatever value is
		// stored.
		if(ElevationReadingService.hasSensor()){
		sensor.setSummary(sensor.getEntry());
		}else{
			sensor.setSummary(getString(R.string.elevation_sensor_gps));
			sensor.setEnabled(false);
		}

		// The list is disabled unless a sensor exists and the service is stopped, so this listener
		// only fires in that case.
		sensor.setOnPreferenceChangeListener(new CalibrationModeListener(this));

		// Calibration is offered only when a sensor exists and the chosen sensor is "pressure",
		// which is also the default when nothing is stored.
		if(ElevationReadingService.hasSensor() && appPreferences.getString("elevation_sensor", "pressure").equals("pressure")){
			ListPreference calibrationRate = (ListPreference)findPreference("auto_calibration_rate");
			calibrationRate.setSummary(calibrationRate.getEntry());
			calibrationRate.setOnPreferenceChangeListener(new AutoCalibrationRateListener(this));


			((SignedCheckBoxPreference) findPreference("auto_calibration")).setOnPreferenceChangeListener(new AutoCalibrationListener(this, appPreferences));
			// Manual and automatic calibration are usable only while recording. The rate list
			// stays enabled with its listener in both cases.
			if(ElevationReadingService.isRecording()){
				findPreference("manual_calibration").setEnabled(true);
				findPreference("auto_calibration").setEnabled(true);
			}else{
				findPreference("manual_calibration").setEnabled(false);
				findPreference("auto_calibration").setEnabled(false);				
			}

		}else{

			// Otherwise the rate list keeps its summary but is disabled and gets no listener. Auto
			// calibration is also disabled and unchecked, and manual calibration is disabled.
			ListPreference calibrationRate = (ListPreference)findPreference("auto_calibration_rate");
			calibrationRate.setSummary(calibrationRate.getEntry());
			calibrationRate.setEnabled(false);

			((SignedCheckBoxPreference) findPreference("auto_calibration")).setEnabled(false);
			((SignedCheckBoxPreference) findPreference("auto_calibration")).setChecked(false);
			findPreference("manual_calibration").setEnabled(false);
		}

		ListPreference displayOrientation = (ListPreference)findPreference("display_orientation");
		displayOrientation.setSummary(displayOrientation.getEntry());
		displayOrientation.setOnPreferenceChangeListener(new DisplayOrientationListener(this));

		((SignedCheckBoxPreference) findPreference("display_floating_panel")).setOnPreferenceChangeListener(new FloatingPanelToggleListener(this));

		Preference rateAltivario = findPreference("rate_altivario");
		// The intent comes from the item's XML definition and only has its data replaced. If the
		// XML gives no intent, getIntent returns null and the next line throws.
		Intent rateIntent = rateAltivario.getIntent();
		rateIntent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
		// When no installed app resolves the store URI, the intent points to the store's web page
		// for the same package id instead.
		if(getActivity().getPackageManager().resolveActivity(rateIntent, PackageManager.MATCH_DEFAULT_ONLY)==null){
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
		}
		// The changed intent is set back on the item so a click opens the chosen URI.
		rateAltivario.setIntent(rateIntent);

		Preference otherAppsLink = findPreference("other_apps_link");
		Intent otherAppsIntent = otherAppsLink.getIntent();
		// The same check runs for the other-apps link. If its XML intent can't be resolved, it is
		// replaced with a view intent for a store search page.
		if(getActivity().getPackageManager().resolveActivity(otherAppsIntent, PackageManager.MATCH_DEFAULT_ONLY)==null){
			otherAppsLink.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio")));
		}

		// Both email items open a composer, each with its own subject, and show a toast if no
		// email app exists.
		findPreference("report_issue").setOnPreferenceClickListener(new ReportIssueClickListener(this));
		findPreference("email_feedback").setOnPreferenceClickListener(new EmailFeedbackClickListener(this));

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The superclass view doubles as the container the banner is inflated into, so it has to
		// be a ViewGroup.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// pro_version is read when the view is built. Free users get the banner and an ad request
		// at that point.
		if (!(new AppPreferences(getActivity()).getBoolean("pro_version", false))) {
			inflater.inflate(R.layout.ad_banner, (ViewGroup) view);
			AdView adView = (AdView) view.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AppPreferences prefs = new AppPreferences(getActivity());

		// Runs on every start, so a pro_version set after the view was built still disables and
		// retitles the upgrade item and drops the banner.
		if (prefs.getBoolean("pro_version", false)) {
			findPreference("pro_version").setEnabled(false);
			findPreference("pro_version").setTitle(getActivity().getString(R.string.pro_upgrade_done));
			// ad is null when no banner was inflated, because pro was already set in onCreateView.
			View ad = getView().findViewById(R.id.adView);
			if(ad != null){
				((ViewGroup)getView()).removeView(ad);
			}
		}

		// When BuildFlags.isGpRow is set, the upgrade item is disabled regardless of pro status.
		if(BuildFlags.isGpRow)
		{
			findPreference("pro_version").setEnabled(false);
		}
	}

}
