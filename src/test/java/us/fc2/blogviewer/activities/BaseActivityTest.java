/*
 * Robolectric tests of the main screen. They cover drawer entries and their targets, toggling the
 * drawer by menu key and home button, and volume keys scrolling the entry grid. They also cover
 * the two-press back exit, opening a VIEW intent's URI in the in-app browser, and the review and
 * release-note prompts. Four of the seven tests build the activity through
 * Fixtures.mainWithoutFetch. Dialogs are answered with clickPositive on their fragment tags.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.clickPositive;
import static us.fc2.blogviewer.Fixtures.mainWithoutFetch;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.browser.ExcludeBlogListFragment;
import us.fc2.blogviewer.browser.FavoriteFeedFragment;
import us.fc2.blogviewer.browser.FeedListFragment;
import us.fc2.blogviewer.browser.HistoryFragment;
import us.fc2.blogviewer.browser.RankingFragment;
import us.fc2.blogviewer.browser.TargetFeedFragment;
import us.fc2.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void drawerEntriesOpenTheirScreens() {
		BaseActivity activity = mainWithoutFetch();
		ListView menu = (ListView) activity.findViewById(R.id.list_menu);
		// Eight drawer entries, one for each screen in the array below.
		assertEquals(8, menu.getAdapter().getCount());
		Class<?>[] screens = { FeedListFragment.class, RankingFragment.class, FavoriteFeedFragment.class,
				HistoryFragment.class, ExcludeBlogListFragment.class, TargetFeedFragment.class,
				OfficialAppActivity.class, SettingsActivity.class };
		for (int i = 0; i < screens.length; ++i) {
			menu.performItemClick(null, i, i);
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// The first six entries replace the fragment in fragment_container; the last two start
			// activities instead.
			if (i < 6) {
				assertEquals(screens[i], shown.getClass());
				// The title is checked from the second entry on; the first entry's title is not
				// asserted.
				if (i > 0) {
					assertEquals(activity.getString(BaseActivity.menuTitles[i]), activity.getTitle().toString());
				}
			}
			else {
				assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	/** Runs the drawer's slide as frames would, and tells whether it ended open. */
	static boolean settle(DrawerLayout drawer) {
		// Ten steps of 100 ms advance the clock by one second. computeScroll after each step moves
		// the drawer along its scroller as a drawn frame would.
		for (int i = 0; i < 10; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(Gravity.START);
	}

	@Test
	public void menuKeyAndHomeButtonToggleTheDrawer() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().visible().get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Only an ACTION_UP of the menu key is sent, and the same event toggles the drawer open
		// and then closed.
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
		activity.dispatchKeyEvent(menuKey);
		assertTrue(settle(drawer));
		activity.dispatchKeyEvent(menuKey);
		assertFalse(settle(drawer));

		// clickMenuItem returning true shows that the home item was handled.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertTrue(settle(drawer));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(settle(drawer));
	}

	@Test
	public void volumeKeysScrollTheEntryList() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().visible().get();
		GridView grid = (GridView) activity.findViewById(R.id.list_feed);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// One volume-down press scrolls down by half the grid's height.
		assertEquals(grid.getHeight() / 2, shadowOf(grid).getLastSmoothScrollByDistance());
		// Guards the check above, which would pass trivially with a height of 0.
		assertTrue(grid.getHeight() > 0);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Volume up scrolls the same distance back. With a height of 801 both sides give -400,
		// since Java integer division rounds toward zero.
		assertEquals(-grid.getHeight() / 2, shadowOf(grid).getLastSmoothScrollByDistance());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		BaseActivity activity = mainWithoutFetch();
		// The first press only shows the exit hint.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.info_exit_application), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 2100 ms passes the two-second window, so BackExitTask has cleared the pending exit and
		// the next press only shows the hint again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// A second press inside the new window finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dataUriOpensInTheInAppBrowser() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/a"));
		// The VIEW intent with this URI is handed to the main screen at launch.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), next.getComponent().getClassName());
		// The main screen passes the URI on to InternalBrowserActivity unchanged.
		assertEquals("http://one.example/a", next.getDataString());
	}

	@Test
	public void reviewPromptOnEveryFifthLaunch() {
		AppPreferences preferences = new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		// One launch is already counted before this test builds any activity, and that start shows
		// no review prompt.
		assertEquals(1, preferences.getInt(R.string.pref_key_launch_count, 0));
		assertNull(mainWithoutFetch().getSupportFragmentManager().findFragmentByTag("review"));

		// With the count set to 5, the next start shows the review prompt.
		preferences.putInt(R.string.pref_key_launch_count, 5);
		BaseActivity activity = mainWithoutFetch();
		clickPositive(activity, "review");
		assertEquals(activity.getString(R.string.url_google_play), shadowOf(activity).getNextStartedActivity().getDataString());
		// ReviewListener stores false under pref_key_review_written. The default of true makes
		// this assertion fail if nothing was stored.
		assertFalse(preferences.getBoolean(R.string.pref_key_review_written, true));
		// After OK, a later start shows no review prompt.
		assertNull(mainWithoutFetch().getSupportFragmentManager().findFragmentByTag("review"));
	}

	@Test
	public void releaseNoteOncePerVersion() {
		BaseActivity activity = mainWithoutFetch();
		clickPositive(activity, "release_note");
		// OK stores the version code under pref_key_version_int, and the test expects it to be 1.
		assertEquals(1, new AppPreferences(activity).getInt(R.string.pref_key_version_int, 0));
		// Once stored, a later start of the same version shows no release note.
		assertNull(mainWithoutFetch().getSupportFragmentManager().findFragmentByTag("release_note"));
	}
}
