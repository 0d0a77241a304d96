/*
 * Exercises the settings screen, which is built anew as a field for each test. click() finds a
 * preference row by its key string and clicks it. The tests then check the effects elsewhere: the
 * browser's web settings, the genre chooser and the filtered fetch, the daily update alarm, and
 * the about and licences screens. started() returns the next activity the settings screen started.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();

	/** Clicks the preference's row on the settings screen. */
	private void click(int key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); ++i) {
			Object item = list.getItemAtPosition(i);
			// Only Preference rows whose key matches are clicked. The row view is made by the
			// adapter so performItemClick gets a real view.
			if (item instanceof Preference && settings.getString(key).equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Idling after the click lets dialogs and posted work settle before the caller inspects
		// them.
		idle();
	}

	private Intent started() {
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void changedPreferencesReachTheBrowser() {
		click(R.string.pref_key_browser_javascript_enabled);
		click(R.string.pref_key_use_translation);
		click(R.string.pref_key_browser_font_size);
		// Item 4 of the font size dialog is the choice that gives WebSettings.TextSize.LARGEST, as
		// asserted below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
		idle();

		// A new browser reads the preferences when created, so all three changes show in its web
		// view: JavaScript on, largest text, and the page loaded through the translation URL.
		Intent intent = new Intent(settings, InternalBrowserActivity.class).setData(Uri.parse("http://one.example/a"));
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, intent).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.web_view);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.TextSize.LARGEST, webView.getSettings().getTextSize());
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://translate.google.com/translate?hl=en"));
	}

	@Test
	public void chosenGenresAreStoredAndFetched() throws Exception {
		click(R.string.pref_key_genres);
		Intent chooserIntent = started();
		// The first chooser intent carries no genre ids extra.
		assertNull(chooserIntent.getIntArrayExtra("genre_ids"));
		GenreChooserActivity chooser = Robolectric.buildActivity(GenreChooserActivity.class, chooserIntent).setup().visible().get();
		ListView rows = (ListView) chooser.findViewById(android.R.id.list);
		// The last row is clicked through its own view and the first row through the list.
		// Together these leave ids 2 to 10 checked, as asserted once the result is delivered.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		menuItem(chooser, R.id.menu_done);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The chooser's result intent is handed to the settings screen with receiveResult, and the
		// checked ids end up in feedManager.
		shadowOf(settings).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertArrayEquals(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 }, BlogTopics.feedManager.getCheckedGenreIds());

		StubServer server = server(null);
		try {
			BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
			// With those genres, the fetch fills the grid with five entries. The beta entry is
			// stored, and the alpha and night entries are not.
			await(() -> ((GridView) main.findViewById(R.id.list_feed)).getCount() == 5);
			assertNotNull(BlogTopics.feedDatabase.getFeedByUrl("http://beta.example/1"));
			assertNull(BlogTopics.feedDatabase.getFeedByUrl("http://alpha.example/1"));
			assertNull(BlogTopics.feedDatabase.getFeedByUrl("http://night.example/1"));
		}
		finally {
			server.stop();
		}
	}

	/** Sets the daily update time in its dialog. */
	private void setTime(int hour, boolean off) {
		click(R.string.pref_key_auto_update);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(30);
		((CheckBox) dialog.findViewById(R.id.checkbox_do_not_check)).setChecked(off);
		// The positive button applies the hour, minute 30 and the do-not-check box together.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void dailyUpdateTimeSchedulesAndCancelsTheAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		setTime(7, false);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every day, and its trigger time falls at 7:30 local time.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		// Ticking do-not-check cancels the alarm, leaving none scheduled.
		setTime(8, true);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aboutShowsTheVersionAndLicencesOpenInTheBrowser() {
		click(R.string.pref_key_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.text_copy_right)).getText().toString().contains("1.0(1)"));

		click(R.string.pref_key_licences);
		Intent licences = started();
		assertEquals(InternalBrowserActivity.class.getName(), licences.getComponent().getClassName());
		// The licences open in the internal browser from the bundled asset page.
		assertEquals("file:///android_asset/licences.html", licences.getDataString());
	}
}
