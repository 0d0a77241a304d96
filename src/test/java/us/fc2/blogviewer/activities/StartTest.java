package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.fc2.blogviewer.BlogTopics;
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
}
