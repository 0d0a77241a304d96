package us.fc2.blogviewer.activities;

import android.content.DialogInterface;

import us.fc2.blogviewer.R;
import us.fc2.util.AppPreferences;

/**
 * Remembers the version whose release note was shown, so it shows once per version.
 */
final class ReleaseNoteListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	ReleaseNoteListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new AppPreferences(activity).putInt(R.string.pref_key_version_int, activity.getVersionCode());
	}
}
