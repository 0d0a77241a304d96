/*
 * Handles a click on the review dialog: it writes false under the review-written preference, then
 * opens the store address from the app's strings through a view intent.
 */
package us.fc2.blogviewer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import us.fc2.blogviewer.R;
import us.fc2.util.AppPreferences;

/**
 * OK on the review prompt: opens the store page and stops the prompt.
 */
final class ReviewListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	ReviewListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new AppPreferences(activity).putBoolean(R.string.pref_key_review_written, false);
		// The preference is written before this call, so it is already set even if no app can open
		// the address.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_google_play))));
	}
}
