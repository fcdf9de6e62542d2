/*
 * On a click, opens an email composer addressed to the app's contact address with the feedback
 * subject. If no activity handles the intent, a short error toast appears instead of a crash.
 */
package com.pellevex.altivario;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class EmailFeedbackClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;

	EmailFeedbackClickListener(SettingsFragment owner) {
		this.owner = owner;
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent email = new Intent(Intent.ACTION_SENDTO);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, owner.getResources().getString(R.string.feedback_altivario_message_subject));
		// The mailto URI makes ACTION_SENDTO resolve to apps that send email.
		email.setData(Uri.parse("mailto:" + owner.getResources().getString(R.string.pellevex_email)));
		try {
			owner.startActivity(email);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner.getActivity(), R.string.send_error,
					Toast.LENGTH_SHORT).show();
		}
		// true reports the click as handled, so no further click handling runs.
		return true;
	}

}
