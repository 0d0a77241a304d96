/*
 * Tests the drawer's lists. open(entry) clicks a drawer menu row and returns the feed grid, and
 * shown() reads titles from the grid's adapter. As used here, entries 2, 3, 4 and 0 lead to
 * favourites, history, hidden blogs and back to the main entries. contextItem is borrowed from
 * FeedListFragmentTest.
 */
package us.fc2.blogviewer.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;
import static us.fc2.blogviewer.browser.FeedListFragmentTest.contextItem;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.FeedListAdapter;

/** Favourites, history and hidden blogs, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerListsTest {
	private BaseActivity activity;

	private GridView open(int entry) {
		((ListView) activity.findViewById(R.id.list_menu)).performItemClick(null, entry, entry);
		idle();
		return (GridView) activity.findViewById(R.id.list_feed);
	}

	private static List<String> shown(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// A grid that is not shown yields no titles, so a list hidden behind its empty view reads
		// as empty whatever its adapter still holds.
		if (grid.isShown()) {
			for (Feed feed : ((FeedListAdapter) grid.getAdapter()).feeds) {
				titles.add(feed.title);
			}
		}
		return titles;
	}

	@Test
	public void favorites() throws Exception {
		storeThree();
		activity = mainWithoutFetch();
		GridView grid = (GridView) activity.findViewById(R.id.list_feed);
		await(() -> grid.getChildCount() == 3);
		contextItem(grid, 1, R.id.menu_add_favorite);
		assertEquals(activity.getString(R.string.info_add_bookmark), ShadowToast.getTextOfLatestToast());

		GridView favorites = open(2);
		assertEquals(List.of("Entry b"), shown(favorites));
		favorites.performItemClick(null, 0, 0);
		assertEquals("http://one.example/b", shadowOf(activity).getNextStartedActivity().getDataString());
		contextItem(favorites, 0, R.id.menu_share);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing from favourites sends the title, a space and the URL.
		assertEquals("Entry b http://one.example/b", send.getStringExtra(Intent.EXTRA_TEXT));
		contextItem(favorites, 0, R.id.menu_delete);
		assertEquals(List.of(), shown(favorites));
		// Deleting from favourites clears the entry's favourite flag, but the entry stays in the
		// database.
		assertFalse(BlogTopics.feedDatabase.getFeedByUrl("http://one.example/b").favorite);
	}

	@Test
	public void history() throws Exception {
		storeThree();
		// Access times 2000 and 1000 put a before c, and history lists them in that order.
		BlogTopics.feedDatabase.markAccessed("http://one.example/a", 2000L);
		BlogTopics.feedDatabase.markAccessed("http://two.example/c", 1000L);
		activity = mainWithoutFetch();
		GridView history = open(3);
		assertEquals(List.of("Entry a", "Entry c"), shown(history));
		history.performItemClick(null, 1, 1);
		assertEquals("http://two.example/c", shadowOf(activity).getNextStartedActivity().getDataString());

		contextItem(history, 0, R.id.menu_delete);
		assertEquals(List.of("Entry c"), shown(history));
		// After the single delete, b is marked accessed. Delete all with confirmation must still
		// leave both the list and getAccessedFeeds empty.
		BlogTopics.feedDatabase.markAccessed("http://one.example/b");
		menuItem(activity, R.id.menu_delete_all);
		clickPositive(activity, "delete all");
		assertEquals(List.of(), shown(history));
		assertTrue(BlogTopics.feedDatabase.getAccessedFeeds().isEmpty());
	}

	@Test
	public void hiddenBlogIsListedAndCanBeShownAgain() throws Exception {
		storeThree();
		activity = mainWithoutFetch();
		GridView grid = (GridView) activity.findViewById(R.id.list_feed);
		await(() -> grid.getChildCount() == 3);
		// Hiding the first cell's blog puts "two blog" on the hidden list.
		contextItem(grid, 0, R.id.menu_add_exception_blog);

		open(4);
		ListView hidden = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(1, hidden.getAdapter().getCount());
		idle();
		assertEquals("two blog", ((TextView) hidden.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// Tapping the hidden row and confirming shows the blog again, so its "Entry c" comes back
		// to the main grid.
		hidden.performItemClick(hidden.getChildAt(0), 0, hidden.getAdapter().getItemId(0));
		clickPositive(activity, "confirm");
		assertEquals(0, hidden.getAdapter().getCount());

		GridView entries = open(0);
		await(() -> shown(entries).contains("Entry c"));
	}
}
