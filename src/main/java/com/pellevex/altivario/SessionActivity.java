/*
 * Main screen for elevation sessions: a pager with the session list at index 0 and two panel pages
 * at 1 and 2 for the session held in currentSessionId. Recording is driven by SessionManager state
 * changes, each paired with a command intent to ElevationReadingService. The "CDE" extra picks the
 * command and "RATE" sets the update interval. timerRunnable, posted on the handler, keeps the
 * elapsed time on screen current. Menu items, dialog callbacks dispatched by fragment tag and
 * lifecycle methods all go through these pieces, and onStop moves the service to its background
 * rate unless settings were just opened.
 */
package com.pellevex.altivario;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.appbrain.e;
import com.pellevex.util.AnalyticsActivity;
import com.pellevex.util.AppInstallChecker;
import com.pellevex.util.DialogResultListener;
import com.pellevex.util.InterstitialAdManager;
import com.pellevex.util.billing.BillingHelper;
import com.pellevex.util.billing.PurchaseCheckListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SessionActivity extends AnalyticsActivity implements DialogResultListener {
	private final String PRO_VERSION_KEY = "pro_version";
	/**
	 * Hands out the list fragment and the panel fragments by page index; the list fragment is
	 * reloaded after most session changes.
	 */
	SessionPagerAdapter pagerAdapter;
	Handler handler;
	/**
	 * Holds the list fragment first, then the panel fragments with panelId 0 and 1;
	 * onSaveInstanceState saves exactly three tags from it.
	 */
	private ArrayList<Fragment> fragmentList;
	private SessionManager sessionManager;
	private FeedbackRequestManager feedbackManager;
	/**
	 * Captured in onCreate before the restart command is sent, so the interstitial request happens
	 * only when the service was not already recording.
	 */
	private boolean elevationServiceAlreadyRunning;
	/**
	 * Set when SettingsActivity is opened so the next onStop leaves the service rate alone;
	 * SettingsActivity.onPause sends its own rate instead.
	 */
	private boolean keepRateOnStop = false;
	boolean googleBillingInitSuccess;
	BillingHelper googleBillingHelper;
	PurchaseCheckListener proPurchaseCheckListener = new ProPurchaseCheckListener(this);
	public ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver(this);
	/**
	 * Posted 1000 ahead by startRecording, resume and onStart while recording; removed on pause,
	 * stop, expiry and onStop.
	 */
	private Runnable timerRunnable = new ElapsedTimeUpdater(this);
	/**
	 * Session shown on the panel pages, which can differ from the one being recorded; updateTitle
	 * compares the two before appending elapsed time.
	 */
	long currentSessionId;
	ViewPager viewPager;

	/**
	 * The disclaimer check runs from a later main-thread message, after the current callback has
	 * returned.
	 */
	final void scheduleDisclaimer() {
		new Handler().post(new DisclaimerRunnable(this));
	}

	/**
	 * Returns the new session's id, or 0 when SessionManager refuses to start one; in that case no
	 * service is started and no timer is posted.
	 */
	private long startRecording() {
		long id = 0;
		AppPreferences prefs = new AppPreferences(this);
		Intent elevationService = new Intent();
		elevationService.setClass(this, ElevationReadingService.class);
		Intent floatingPanelService = new Intent();
		floatingPanelService.setClass(this, FloatingPanelService.class);
		
		if (sessionManager.startSession()) {
			// start the recording service
			elevationService.putExtra("CDE", 0);
			elevationService.putExtra("RATE", 1000);
			startService(elevationService);

			// start the display service
			floatingPanelService.putExtra("CDE", 0);

			// The floating panel intent is always built but is sent only when the
			// "display_floating_panel" preference is on.
			if (prefs.getBoolean("display_floating_panel", false)) {
				startService(floatingPanelService);
			}

			// update time on a UI thread
			handler.postDelayed(timerRunnable, 1000);

			id = sessionManager.getCurrentSessionId();
		}
		
		return id;
	}

	/**
	 * Page 0 is the list, so only panel pages rewrite the title: the name alone, or "name -
	 * elapsed" when the shown session is the one recording.
	 */
	final void updateTitle() {
		// update the title if we're on a session panel page
		if (viewPager.getCurrentItem() >= 1) {
			String title = sessionManager.findSession(currentSessionId).getName();

			if (sessionManager.getCurrentSessionId() == currentSessionId) {
				title = title + " - " + sessionManager.formatElapsed(currentSessionId, false);
			}

			getActionBar().setTitle(title);
		}
	}

	/**
	 * 60 * 60 * 24 * 4 is 345600 seconds, four days. Past that, the session is stopped, the timer
	 * is removed, the menu and list are refreshed, and false is returned; otherwise the method
	 * returns true and does nothing.
	 */
	final boolean checkSessionExpired() {
		boolean sessionRunning = true;

		if (sessionManager.elapsedSeconds(currentSessionId, false) > 60 * 60 * 24 * 4) {
			Intent elevationService = new Intent();
			elevationService.setClass(this, ElevationReadingService.class);

			// send the stop message to the service
			sessionManager.stopSession();
			// CDE 2 is the command the stop menu item also sends; startService delivers it before
			// stopService is requested.
			elevationService.putExtra("CDE", 2);
			startService(elevationService);
			stopService(elevationService);

			// stop the display updates
			handler.removeCallbacks(timerRunnable);

			invalidateOptionsMenu();

			pagerAdapter.getListFragment().reloadCursor();

			sessionRunning = false;
		} 

		return sessionRunning;
	}

	@Override
	public void onBackPressed() {
		AppPreferences prefs = new AppPreferences(this);

		// Only without the pro flag does the extra call run before finishing.
		if (!prefs.getBoolean(PRO_VERSION_KEY, false)) e.a().a(this);

		finish();
	}

	Session currentSession() {
		return sessionManager.findSession(currentSessionId);
	}

	/**
	 * The adapter receives the session before page 1 is shown, so the first panel page opens on
	 * the chosen session.
	 */
	void selectSession(long id) {
		currentSessionId = id;

		pagerAdapter.setSession(sessionManager.findSession(currentSessionId));
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences prefs = new AppPreferences(this);
		Intent elevationService = new Intent();

		sessionManager = new SessionManager(this);
		handler = new Handler();

		// Read before any restart command goes out, so it reflects the service as it was when the
		// activity was created.
		if (ElevationReadingService.isRecording()) elevationServiceAlreadyRunning = true;
		else elevationServiceAlreadyRunning = false;

		// Traced: a result of -1 always sends the restart command (CDE 6), -2 always closes stale
		// sessions, and any other value restarts only if the service is already recording.
		if ((sessionManager.findRecoverableSession() == -1 || ElevationReadingService.isRecording()) && sessionManager.findRecoverableSession() != -2) {
			// re-start the background update service
			elevationService.setClass(this, ElevationReadingService.class);
			elevationService.putExtra("CDE", 6);
			elevationService.putExtra("RATE", 1000);
			startService(elevationService);
		} else {
			// close any stale (orphaned) sessions
			sessionManager.closeStaleSessions();
		}

		// get the current session id in all cases
		if (sessionManager.isRecording()) {
			currentSessionId = sessionManager.getCurrentSessionId();
		} else {
			// When nothing is recording, opening the activity starts a new session at once;
			// currentSessionId is 0 if that start is refused.
			currentSessionId = startRecording();
		}

		setContentView(R.layout.session_activity);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);

		// initialize pager
		viewPager = new SessionPager(this, this);
		// The pager is built in code, so it gets an id before it is added to main_layout.
		viewPager.setId(1);
		ViewGroup rl = ((ViewGroup) findViewById(R.id.main_layout));
		rl.addView(viewPager);

		FragmentManager fm = getFragmentManager();

		// create and populate the list of fragments
		fragmentList = new ArrayList<Fragment>();

		// restore the fragment tags from the bundle
		if (savedInstanceState != null) {
			String[] savedFragmentTags = savedInstanceState.getStringArray("fragmentTags");

			// A non-null first tag means a previous onSaveInstanceState stored the three tags, so
			// the existing fragments are looked up instead of being created again.
			if (savedFragmentTags[0] != null) {
				for (int i = 0; i < 3; i++) {
					fragmentList.add(fm.findFragmentByTag(savedFragmentTags[i]));
				}
			}	else {
				// else create all the fragments from scratch
				fragmentList.add(Fragment.instantiate(this, SessionListFragment.class.getName()));					

				Bundle bundle = new Bundle();
				bundle.putSerializable("session", sessionManager.findSession(currentSessionId));
				bundle.putInt("panelId", 0);
				fragmentList.add(Fragment.instantiate(this, PanelFragment.class.getName(), bundle));

				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("session", sessionManager.findSession(currentSessionId));
				bundle2.putInt("panelId", 1);
				fragmentList.add(Fragment.instantiate(this, PanelFragment.class.getName(), bundle2));
			}		
		} else {
			// else create all the fragments from scratch
			fragmentList.add(Fragment.instantiate(this, SessionListFragment.class.getName()));

			Bundle bundle = new Bundle();
			bundle.putSerializable("session", sessionManager.findSession(currentSessionId));
			// The two panel pages differ only by panelId, 0 and 1; both receive the session
			// current at creation.
			bundle.putInt("panelId", 0);
			fragmentList.add(Fragment.instantiate(this, PanelFragment.class.getName(), bundle));

			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("session", sessionManager.findSession(currentSessionId));
			bundle2.putInt("panelId", 1);
			fragmentList.add(Fragment.instantiate(this, PanelFragment.class.getName(), bundle2));
		}

		// initialize the pager adapter
		pagerAdapter = new SessionPagerAdapter(fm, sessionManager.findSession(currentSessionId), fragmentList);	
		// Each page change goes through SessionPageListener, which receives this activity.
		viewPager.setAdapter(pagerAdapter);

		// go to the session panel page if a session is running
		if (sessionManager.isRecording() == true) viewPager.setCurrentItem(1);

		// update selected id and title with page change
		viewPager.setOnPageChangeListener(new SessionPageListener(this));

		// set up a receiver for the screen on/off events
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Paired with unregisterReceiver in onDestroy, which runs on every destroy, so each
		// onCreate can register again.
		registerReceiver(screenStateReceiver, filter);

		// count the number of times the user has opened the activity
		feedbackManager = new FeedbackRequestManager(this);
		feedbackManager.countVisit();

		// display the "rate the app" dialog if necessary
		if (feedbackManager.shouldAskFeedback()) {
			// Its buttons come back to onDialogItemClick under the "feedbackRequestFragmentId"
			// tag.
			DialogFragment requestDialog = new FeedbackRequestDialog();
			requestDialog.show(getFragmentManager(), "feedbackRequestFragmentId");
		}

		// Detecting the ad-free app sets the pro flag once; for that launch, the congratulation
		// dialog takes the place of the disclaimer and the interstitial steps.
		if (AppInstallChecker.isAdFreeInstalled(this) && !prefs.getBoolean(PRO_VERSION_KEY, false)) {
		    // set the pro version flag and send a tracking message
			prefs.setBoolean(PRO_VERSION_KEY, true);
			prefs.setBoolean("valid_promo_code", true);
			((AltiVarioApp) getApplication()).getTracker().a(new com.google.android.gms.analytics.g().b("Upgrade").a("AppGratis").b("ok").a());

			// show the info alert
        	CongratsDialog congratsDialog = new CongratsDialog(this);
        	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(congratsDialog, "congratsFragmentId");
            // commitAllowingStateLoss lets the dialog be added even if the instance state has
            // already been saved.
            fragmentTransaction.commitAllowingStateLoss();
		} else {
			// display the disclaimer popup if necessary
			scheduleDisclaimer();
			
			// request interstitial ad if needed
			if (!prefs.getBoolean(PRO_VERSION_KEY, false) && !elevationServiceAlreadyRunning) {
				InterstitialAdManager adManager = new InterstitialAdManager(this, "altivario");
				adManager.incrementVisits();
				adManager.requestAd();
			}
		}

		// initialize Google Play app in-app purchase
		String publicKey = "";

		if (!BuildFlags.isGpRow) {
			try {
				// The key comes from a reflective static call; any exception is printed, and
				// billing setup still runs with publicKey unchanged.
				Class<?> c = Class.forName("com.pellevex.util" + new String(new byte[] {46, 97}));
				Method method = c.getMethod(new String(new byte[] {103}), Integer.class);
				publicKey = (String) method.invoke(null, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			googleBillingHelper = new BillingHelper(this, publicKey);
			googleBillingInitSuccess = false;
			// googleBillingInitSuccess is reset before setup starts, and the setup outcome goes to
			// ProPurchaseListener.
			googleBillingHelper.startSetup(new ProPurchaseListener(this));
		}

		e.a(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on each invalidateOptionsMenu. Only panel pages offer add-panel and the up arrow
		// and refresh the title; the list page shows just the home icon.
		MenuInflater mi = getMenuInflater();	
		mi.inflate(R.menu.session, menu);

		// hide some menu items if we're not showing the panel page fragment
		if (viewPager.getCurrentItem() >= 1) {
			menu.findItem(R.id.session_add_panel).setVisible(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			updateTitle();
		} else {
			menu.findItem(R.id.session_add_panel).setVisible(false);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		AppPreferences prefs = new AppPreferences(this);
		Intent elevationService = new Intent();
		elevationService.setClass(this, ElevationReadingService.class);

		switch (item.getItemId()) {
		// Starting from the menu also selects the new session and jumps to its first panel page.
		case R.id.session_start:
			currentSessionId = startRecording();

			selectSession(currentSessionId);
			invalidateOptionsMenu();

			break;

		case R.id.session_pause:
			sessionManager.pauseSession();

			// send the pause message to the service
			elevationService.putExtra("CDE", 1);
			startService(elevationService);
			stopService(elevationService);

			// stop the display updates
			handler.removeCallbacks(timerRunnable);

			invalidateOptionsMenu();

			break;

		case R.id.session_resume:
			sessionManager.resumeSession();

			// start the recording service
			elevationService.putExtra("CDE", 0);
			elevationService.putExtra("RATE", 1000);
			startService(elevationService);

			// update time on a UI thread
			handler.postDelayed(timerRunnable, 1000);

			invalidateOptionsMenu();

			break;

		case R.id.session_stop:
			sessionManager.stopSession();	

			// end recording
			elevationService.putExtra("CDE", 2);
			startService(elevationService);
			stopService(elevationService);

			// stop the display updates
			handler.removeCallbacks(timerRunnable);

			// stop the floating panel display udpates
			Intent floatingPanelService = new Intent();
			floatingPanelService.setClass(this, FloatingPanelService.class);
			floatingPanelService.putExtra("CDE", 2);
			// The floating panel only gets the stop command through startService; it is not
			// stopped here.
			startService(floatingPanelService);

			invalidateOptionsMenu();

			break;

		case R.id.session_insert_chkpt:
			Checkpoint created = sessionManager.createCheckpoint(5, sessionManager.findActiveSession());
			Toast.makeText(this, created.getLabel() + " " + getString(R.string.inserted), Toast.LENGTH_SHORT).show();

			break;

		case R.id.session_add_panel:
			if (viewPager.getCurrentItem() >= 1) {
				// Adding is refused once the page holds 10 panels; with 9, the type dialog still
				// opens, and its choice returns through onDialogResult.
				if (((PanelLayout) pagerAdapter.getItem(viewPager.getCurrentItem()).getView()).getNbPanels() < 10) {
					FragmentManager fm = getFragmentManager();

					PanelTypeDialog ptDialog = new PanelTypeDialog();
					ptDialog.show(fm, "panelViewChooserFragmentId");
				} else {
					Toast.makeText(this, R.string.maxNbPanelsReached, Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case R.id.session_settings:
			// keep the update rate unchanged while the settings are shown
			keepRateOnStop = true;

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

			break;

		case android.R.id.home:
			// Home returns to the session list page.
			viewPager.setCurrentItem(0);

			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Every handled item refreshes the session list; unhandled items returned early through
		// the default branch.
		pagerAdapter.getListFragment().reloadCursor();

		return true;
	}

	@Override
	public void onDestroy() {
		// Receiver and billing helper created in onCreate are released here; the helper is nulled
		// so a second release does nothing.
		super.onDestroy();

		// release receivers, timers, handlers, also when the activity is only recreated
		unregisterReceiver(screenStateReceiver);

		// destroy the Google Play billing object
		if (googleBillingHelper != null) {
			googleBillingHelper.dispose();
			googleBillingInitSuccess = false;
		}
		googleBillingHelper = null;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Any state other than 0, 1 or 2 leaves the menu items as inflated.
		switch (sessionManager.getSessionState()) {
		// paused
		case 2:
			menu.findItem(R.id.session_pause).setVisible(false);
			menu.findItem(R.id.session_start).setVisible(false);
			menu.findItem(R.id.session_resume).setVisible(true);
			menu.findItem(R.id.session_stop).setEnabled(true);
			menu.findItem(R.id.session_insert_chkpt).setEnabled(false);

			break;

		// recording
		case 1:
			menu.findItem(R.id.session_pause).setVisible(true);
			menu.findItem(R.id.session_start).setVisible(false);
			menu.findItem(R.id.session_resume).setVisible(false);
			menu.findItem(R.id.session_stop).setEnabled(true);
			menu.findItem(R.id.session_insert_chkpt).setEnabled(true);

			break;

		// stopped
		case 0:
			menu.findItem(R.id.session_pause).setVisible(false);
			menu.findItem(R.id.session_start).setVisible(true);
			menu.findItem(R.id.session_resume).setVisible(false);
			menu.findItem(R.id.session_stop).setEnabled(false);
			menu.findItem(R.id.session_insert_chkpt).setEnabled(false);

			break;

		default:
			break;
		}

		return true; 
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// The menu is refreshed for state changes made while the activity was stopped, and the
		// same restart command as in onCreate (CDE 6) is sent.
		invalidateOptionsMenu();

		AppPreferences prefs = new AppPreferences(this);
		Intent elevationService = new Intent();

		elevationService.setClass(this, ElevationReadingService.class);
		elevationService.putExtra("CDE", 6);
		elevationService.putExtra("RATE", 1000);
		startService(elevationService);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save the fragment tags
		if (pagerAdapter != null) {
			// Three matches the fragments built in onCreate and the tag count it reads back.
			int nbFragments = 3;
			String[] fragmentTags = new String[nbFragments];

			for (int i = 0; i < nbFragments; i++) {
				// A null first tag makes onCreate create new fragments rather than look these up.
				fragmentTags[i] = pagerAdapter.getItem(i).getTag();
			}

			savedInstanceState.putStringArray("fragmentTags", fragmentTags);
		}
	}

	@Override
	public void onStart() {
		// The orientation preference is stored as the string form of an ActivityInfo orientation
		// constant and defaults to portrait when unset.
		super.onStart();
		// Activity visible to user

		AppPreferences prefs = new AppPreferences(this);

		// restore the screen orientation
		setRequestedOrientation(Integer.parseInt(prefs.getString("display_orientation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))));

		if (prefs.getBoolean("keep_display_on", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// update the display 
		if (sessionManager.isRecording()) {
			// The elapsed-time timer restarts only while recording; onStop removes it again.
			handler.postDelayed(timerRunnable, 1000);
		}
	}

	@Override
	public void onStop() {
		// Skipped once right after settings were opened, because SettingsActivity.onPause has
		// already sent a rate.
		super.onStop();
		// Activity no longer visible

		if (keepRateOnStop == false) {
			AppPreferences prefs = new AppPreferences(this);

			// restore the screen orientation
			setRequestedOrientation(Integer.parseInt(prefs.getString("display_orientation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))));
			Intent elevationService;

			// switch the service to the background update rate
			if (!prefs.getBoolean("display_floating_panel", false)) {
				// Sent only when the floating panel preference is off; with the panel on, the
				// service keeps its current rate.
				elevationService = new Intent();
				elevationService.setClass(this, ElevationReadingService.class);

				elevationService.putExtra("CDE", 5);

				// set the update rate according to the active sensor
				if (ElevationReadingService.isPressureMode()) {
					// Pressure mode uses "record_update_rate" (30000 when unset); otherwise
					// "gps_sampling_rate" (5000 when unset).
					elevationService.putExtra("RATE", prefs.getInt("record_update_rate", 30000));
				} else {
					elevationService.putExtra("RATE", prefs.getInt("gps_sampling_rate", 5000));
				}
				startService(elevationService);
			}
		}

		// Cleared on every stop, so the settings exception covers only the first stop after
		// opening settings.
		keepRateOnStop = false;

		// stop the display updates
		handler.removeCallbacks(timerRunnable);
	}

	@Override
	public void onDialogItemClick(DialogFragment dialog, int which) {
		// Tags match those used when each dialog was shown; a dialog with no tag is ignored.
		if (dialog.getTag() != null) {
			if (dialog.getTag().equals("sessionDeleteFragmentId") == true) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					long selectedId = pagerAdapter.getListFragment().getSelectedId();

					// Deleting the session being recorded first stops it with the same stop
					// command as the menu, before the row is removed.
					if (sessionManager.getCurrentSessionId() == selectedId) {
						sessionManager.stopSession();

						// end recording
						Intent elevationService = new Intent();
						elevationService.setClass(this, ElevationReadingService.class);
						elevationService.putExtra("CDE", 2);
						startService(elevationService);
						stopService(elevationService);

						invalidateOptionsMenu();
					}

					sessionManager.deleteSession(pagerAdapter.getListFragment().getSelectedId());
					pagerAdapter.getListFragment().reloadCursor();
					pagerAdapter.getListFragment().getActionMode().finish();

					// Afterwards, currentSessionId becomes the id of the session that
					// findSession(-1) returns, or -1 when it returns null.
					if (sessionManager.findSession(-1) != null) currentSessionId =  sessionManager.findSession(-1).getId(); 
					else currentSessionId =  -1;

					break;

				case Dialog.BUTTON_NEGATIVE:
					pagerAdapter.getListFragment().getActionMode().finish();
				}
			} else if (dialog.getTag().equals("sessionRenameFragmentId") == true) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// An empty name leaves the session unchanged, but the action mode ends either
					// way.
					if (!((SessionRenameDialog) dialog).getSessionName().equals("")) {
						sessionManager.renameSession(pagerAdapter.getListFragment().getSelectedId(), ((SessionRenameDialog) dialog).getSessionName());
						pagerAdapter.getListFragment().reloadCursor();
					}
					pagerAdapter.getListFragment().getActionMode().finish();

					break;

				case Dialog.BUTTON_NEGATIVE:
					pagerAdapter.getListFragment().getActionMode().finish();
				}
			} else if (dialog.getTag().equals("sessionExportFragmentId") == true) {
				switch (which) {
				// Only cancel is handled here; other buttons leave the export running.
				case Dialog.BUTTON_NEGATIVE:
					sessionManager.cancelExport();
					pagerAdapter.getListFragment().getActionMode().finish();

					break;
				}
			} else if (dialog.getTag().equals("feedbackRequestFragmentId") == true) {
				switch (which) {
				case Dialog.BUTTON_NEGATIVE:
					feedbackManager.recordFeedbackShown();

					break;

				case Dialog.BUTTON_POSITIVE:
					Uri uri = Uri.parse("market://details?id=com.pellevex.altivario");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					// If no installed app handles the market URI, the web store page is opened
					// instead.
					if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
						uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pellevex.altivario");
						i = new Intent(Intent.ACTION_VIEW, uri);
					}

					// Feedback requests are disabled before the store opens, so accepting once
					// stops future prompts.
					feedbackManager.disableFeedback();

					startActivity(i);

					break;
				}
			} else if (dialog.getTag().equals("disclaimerFragmentId") == true) {
				// de-activate the disclaimer display
				AppPreferences prefs = new AppPreferences(this);
				// Any button on the disclaimer turns off further disclaimer displays.
				prefs.putBoolean("disclaimer_display", false);
			}
		}
	}
	
	/**
	 * Set by onCheckpointButtonClicked and read when the picker returns its checkpoint.
	 */
	private View checkpointView;

	/**
	 * The picker receives the current session id and is shown under the tag that onDialogResult
	 * checks.
	 */
	public void onCheckpointButtonClicked(View v) {
		DialogFragment chkpPicker = new CheckpointPickerFragment();
		
		Bundle args = new Bundle();
		args.putLong(CheckpointPickerFragment.sessionIdKey, currentSessionId);
		chkpPicker.setArguments(args);
		
		chkpPicker.show(getFragmentManager(), "chkpChooserFragmentId");
		
		checkpointView = v;
	}

	@Override
	public void onDialogResult(DialogFragment dialog, Object result) {
		// bind the chosen checkpoint or add the chosen panel
		if (dialog.getTag().equals("chkpChooserFragmentId")) {
			// The clicked view sits three levels below its CheckpointPanelView, which is reached
			// through three getParent calls.
			if (checkpointView != null && checkpointView.getParent() != null && checkpointView.getParent().getParent() != null) {
				((CheckpointPanelView) checkpointView.getParent().getParent().getParent()).bindCheckpointView(checkpointView,(Checkpoint) result);
			}
		} else if (dialog.getTag().equals("panelViewChooserFragmentId")) {
			ViewGroup page = (ViewGroup) pagerAdapter.getItem(viewPager.getCurrentItem()).getView();
			
			// The result is the chosen panel type as an Integer and is added only when the current
			// page is a PanelLayout.
			if (page instanceof PanelLayout) {
				((PanelLayout) pagerAdapter.getItem(viewPager.getCurrentItem()).getView()).addPanel((Integer) result);
			}
		}
	}
}
