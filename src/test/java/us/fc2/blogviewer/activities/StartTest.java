/*
 * Covers start-up. After two seconds of main looper time the splash screen starts BaseActivity and
 * finishes, and BaseActivity shows the feed list fragment. A second test checks that application
 * creation drops stored entries older than a week.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.Fixtures;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.browser.FeedListFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashLeadsToEntryList() {
		SplashLogoActivity splash = Robolectric.setupActivity(SplashLogoActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
		assertTrue(base.getApplication() instanceof BlogTopics);
		assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeedListFragment);
	}

	@Test
	public void startKeepsAWeekOfEntriesThatAreNotFavourites() {
		Fixtures.storeThree();
		// One hour in milliseconds. Entry a is set to three hours old and entry b to 8 × 24 hours
		// old, which is past a week.
		long hour = 60 * 60 * 1000L;
		String update = "UPDATE feeds SET created = ? WHERE feed_url = ?";
		BlogTopics.feedDatabase.database.getWritableDatabase().execSQL(update, new Object[] { System.currentTimeMillis() - 3 * hour, "http://one.example/a" });
		BlogTopics.feedDatabase.database.getWritableDatabase().execSQL(update, new Object[] { System.currentTimeMillis() - 8 * 24 * hour, "http://one.example/b" });
		// Calling onCreate again runs the start-up pruning against the changed creation times: a
		// is kept and b is removed.
		RuntimeEnvironment.getApplication().onCreate();
		assertNotNull(BlogTopics.feedDatabase.getFeedByUrl("http://one.example/a"));
		assertNull(BlogTopics.feedDatabase.getFeedByUrl("http://one.example/b"));
	}
}
