/*
 * The settings screen over res/xml/preferences.xml. Besides the stored preferences it opens the
 * genre chooser, About and the licences page, and keeps the daily update alarm in step with the
 * auto-update preference ("HH:mm:enabled").
 */
package us.fc2.blogviewer.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.feed.FeedAlarm;
import us.fc2.blogviewer.feed.Genre;
import us.fc2.util.IntentHelper;

public class SettingsActivity extends SherlockPreferenceActivity
		implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/** FeedAlarm's intent type, the same for scheduling and cancelling. */
	static final String ALARM_TYPE = "daily";

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Only these three preferences get this click listener, so onPreferenceClick treats any
		// key that is neither genres nor about as the licences entry.
		int[] keys = { R.string.pref_key_genres, R.string.pref_key_about, R.string.pref_key_licences };
		for (int key : keys) {
			findPreference(getString(key)).setOnPreferenceClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so preference changes are handled only
		// while this screen is in front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(getString(R.string.pref_key_genres))) {
			Intent intent = new Intent(this, GenreChooserActivity.class);
			// The genre ids checked now go to the chooser under "genre_ids", and the chosen ones
			// come back under the same key in onActivityResult. Request code 0 is the only request
			// this activity makes.
			intent.putExtra("genre_ids", BlogTopics.feedManager.getCheckedGenreIds());
			startActivityForResult(intent, 0);
		}
		else if (key.equals(getString(R.string.pref_key_about))) {
			startActivity(new Intent(this, AboutActivity.class));
		}
		else {
			IntentHelper.openInBrowser(this, "file:///android_asset/licences.html");
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, or one returning no data, leaves the stored genre choice as it was.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		int[] ids = data.getIntArrayExtra("genre_ids");
		// The returned genres are checked, every other one unchecked.
		for (Genre genre : BlogTopics.feedManager.getAllGenres()) {
			boolean checked = false;
			for (int id : ids) {
				// ORs over all returned ids. For example, with ids {1, 4}, genre 4 ends checked
				// and genre 2 ends unchecked.
				checked |= id == genre.id;
			}
			BlogTopics.feedManager.setChecked(genre.id, checked);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Any other preference is only stored by the framework and needs no work here.
		if (!getString(R.string.pref_key_auto_update).equals(key)) {
			return;
		}
		// The value splits at ':' into hour, minute and flag. "07:30:true" schedules the daily
		// alarm at 7:30, while "07:30:false", or an unset key that gives one empty part, cancels
		// it.
		String[] hhmm = preferences.getString(key, "").split(":");
		if (hhmm.length == 3 && Boolean.parseBoolean(hhmm[2])) {
			FeedAlarm.scheduleDaily(this, ALARM_TYPE, Integer.parseInt(hhmm[0]), Integer.parseInt(hhmm[1]));
		}
		else {
			FeedAlarm.cancelSchedule(this, ALARM_TYPE);
		}
	}
}
