/*
 * Robolectric test that builds SessionActivity from the package's launch intent and drains the
 * main looper. It then prints to standard output the action bar title, the visible options menu
 * items, every visible non-empty text on the current pager page, and the title and message of each
 * alert dialog still showing. It asserts nothing and only reports what the first screen holds.
 */
package com.pellevex.altivario;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches SessionActivity from the manifest's launcher intent, as Android does, and
 * prints what the screen shows. Run with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pellevex.altivario");
		SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, launch).setup().get();
		// Runs the work posted during setup, so the pages and any startup dialog exist before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getActionBar().getTitle());
		RoboMenu menu = new RoboMenu(activity);
		// Create and then prepare, in that order, so each item's visibility and enabled state
		// matches the activity's state.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Hidden items are left out, and disabled ones are marked.
			if (item.isVisible()) items.append(" [").append(item.getTitle()).append(item.isEnabled() ? "" : " (disabled)").append("]");
		}
		System.out.println("Menu:" + items);
		System.out.println("Page " + activity.viewPager.getCurrentItem() + ":");
		printTexts(activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem()).getView(), "  ");
		// ShadowDialog records every dialog ever shown, so isShowing drops those already
		// dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}

	private static void printTexts(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		// Recurses depth first, so texts print in layout order with the same indent.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
