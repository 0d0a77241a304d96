/*
 * Tests the main feed grid. start(fetch) builds BaseActivity either against the stub server or
 * over three stored entries, then passes await a condition that the grid adapter is not empty.
 * shown() lists the adapter's titles. The tests cover storage, the hot and filter navigation
 * items, hiding a blog, tapping an entry, late thumbnails, no network and a server error.
 * contextItem is public and static so DrawerListsTest can use it.
 */
package us.fc2.blogviewer.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.blogviewer.activities.InternalBrowserActivity;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.FeedListAdapter;
import us.fc2.stubs.StubServer;
import us.fc2.util.AppPreferences;
import us.fc2.util.LruImageCache;
import us.fc2.util.ThumbnailImageListener;

@RunWith(RobolectricTestRunner.class)
public class FeedListFragmentTest {
	private StubServer server;
	private BaseActivity activity;
	private GridView grid;

	@After
	public void stopServer() {
		// Only the tests that fetch start a server, so a null server is skipped.
		if (server != null) {
			server.stop();
		}
	}

	/** The main screen, once its grid shows entries. */
	private void start(boolean fetch) throws Exception {
		if (fetch) {
			server = server(null);
			activity = Robolectric.buildActivity(BaseActivity.class).setup().visible().get();
		}
		else {
			storeThree();
			activity = mainWithoutFetch();
		}
		grid = (GridView) activity.findViewById(R.id.list_feed);
		await(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
	}

	private List<String> shown() {
		List<String> titles = new ArrayList<String>();
		for (Feed feed : ((FeedListAdapter) grid.getAdapter()).feeds) {
			titles.add(feed.title);
		}
		return titles;
	}

	/** Waits for the grid to be refilled with the given first entry. */
	private void awaitFirst(String title) throws Exception {
		// Checking the first title, not just non-emptiness, waits past the old contents until the
		// reload replaces them.
		await(() -> !shown().isEmpty() && shown().get(0).equals(title));
	}

	/** Long-presses a grid entry and picks an item of its context menu. */
	public static void contextItem(GridView grid, int position, int item) {
		idle();
		grid.showContextMenuForChild(grid.getChildAt(position));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); ++i) {
			// Menu items are matched by id rather than by position, and the loop goes on after a
			// click.
			if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
				items.performItemClick(null, i, i);
			}
		}
		idle();
	}

	@Test
	public void entryListLoadsAndStoresEntries() throws Exception {
		start(true);
		// The fetch gives 31 entries with "Alpha entry 1" first, stores them, and writes
		// last_update within the last minute.
		assertEquals(31, shown().size());
		assertEquals("Alpha entry 1", shown().get(0));
		assertEquals("Beta cats", BlogTopics.feedDatabase.getFeedByUrl("http://beta.example/1").title);
		assertTrue(System.currentTimeMillis() - new AppPreferences(activity).preferences.getLong("last_update", 0) < 60000);
	}

	@Test
	public void hotOrdersByPvWithinTheLastDay() throws Exception {
		start(true);
		// Navigation index 1 orders entries by page views within the last day, so "Beta old news"
		// is absent.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		awaitFirst("Beta cats");
		assertEquals(List.of("Beta cats", "Beta birds", "Beta dogs", "Alpha entry 25"), shown().subList(0, 4));
		assertFalse(shown().contains("Beta old news"));
	}

	@Test
	public void filterWordNarrowsTheGrid() throws Exception {
		start(true);
		// Navigation index 2 with the input "bird" leaves only "Beta birds" and retitles the
		// activity "Filter: bird".
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		input(activity, "search", "bird");
		awaitFirst("Beta birds");
		assertEquals(List.of("Beta birds"), shown());
		assertEquals("Filter: bird", activity.getTitle().toString());
	}

	@Test
	public void hidingABlogRemovesItsEntries() throws Exception {
		start(true);
		idle();
		contextItem(grid, shown().indexOf("Beta cats"), R.id.menu_add_exception_blog);
		// Hiding the Beta blog takes the grid from 31 to 27 entries and leaves no Beta titles.
		await(() -> shown().size() == 27);
		assertTrue(shown().stream().noneMatch(title -> title.startsWith("Beta")));
	}

	@Test
	public void tappedEntryOpensTheBrowserOverTheList() throws Exception {
		start(false);
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://one.example/b", intent.getDataString());
		// The intent carries all three feeds along with the tapped URL.
		assertEquals(3, intent.<Feed>getParcelableArrayListExtra("feeds").size());
	}

	@Test
	public void lateThumbnailOfAReusedRowIsDropped() {
		ImageView image = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoader loader = new ImageLoader(BlogTopics.requestQueue, new LruImageCache());
		// Two listeners share one ImageView, as when a reused row is rebound from old.png to
		// new.png.
		ThumbnailImageListener old = new ThumbnailImageListener(image.getContext(), image, "http://img.example/old.png");
		ThumbnailImageListener now = new ThumbnailImageListener(image.getContext(), image, "http://img.example/new.png");
		Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		now.onResponse(loader.new ImageContainer(shown, "http://img.example/new.png", null, now), false);
		// The old URL's bitmap and error arrive after the new response. assertSame shows that
		// neither replaced the new bitmap.
		old.onResponse(loader.new ImageContainer(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "http://img.example/old.png", null, old), false);
		old.onErrorResponse(new VolleyError());
		assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void fetchIsSkippedWithoutNetwork() throws Exception {
		server = server(null);
		ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The sleep and idle give any fetch time to post before checking: the no-network toast is
		// shown and nothing is stored.
		Thread.sleep(500);
		idle();
		assertEquals(activity.getString(R.string.error_network_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(BlogTopics.feedDatabase.getFeedByUrl("http://beta.example/1"));
	}

	@Test
	public void serverErrorShowsTheErrorAndTheEmptyView() throws Exception {
		// With the server given the data path "src/test/none", the fetch ends in the server-error
		// toast and then the empty view is shown.
		server = server("src/test/none");
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		await(() -> activity.getString(R.string.error_server_error).equals(ShadowToast.getTextOfLatestToast()));
		await(() -> activity.findViewById(R.id.text_empty).isShown());
	}
}
