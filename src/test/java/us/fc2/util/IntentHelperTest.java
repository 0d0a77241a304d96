/*
 * Checks the share text that IntentHelper.shareText builds; the started activity is a chooser that
 * wraps an ACTION_SEND intent.
 */
package us.fc2.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.fc2.blogviewer.R;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {
	@Test
	public void shareFallsBackToNoTitleAndTheStoreLink() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// An empty title becomes "No title", and a null URL is replaced by the store link from
		// R.string.url_google_play.
		IntentHelper.shareText(activity, "", null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("No title", send.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("No title " + activity.getString(R.string.url_google_play), send.getStringExtra(Intent.EXTRA_TEXT));

		// When both are given, the text is the title, a space and the URL.
		IntentHelper.shareText(activity, "Entry", "http://one.example/a");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Entry http://one.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
