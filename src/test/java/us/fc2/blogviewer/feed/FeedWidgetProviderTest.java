/*
 * Tests the home-screen widget that shows one stored entry at a time. It covers which entry shows,
 * how a caption tap steps to the next one, when the widget asks for a download, and how its
 * thumbnail and a tap on it behave. The widget's position lives in the static thumbnailIndex field
 * of FeedWidgetProvider, which outlives any one widget. firstEntry therefore resets it through
 * reflection before each test, and the thumbnail test moves it to a chosen entry.
 */
package us.fc2.blogviewer.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.blogviewer.activities.InternalBrowserActivity;
import us.fc2.stubs.StubServer;
import us.fc2.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FeedWidgetProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * createWidget adds a widget with the given layout, and getViewFor returns the view that
	 * widget currently shows.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Id of the widget created last; view() and text() read only that widget.
	 */
	private int widget;

	@Before
	public void firstEntry() throws Exception {
		setThumbnailIndex(0);
	}

	private static void setThumbnailIndex(int entry) throws Exception {
		java.lang.reflect.Field index = FeedWidgetProvider.class.getDeclaredField("thumbnailIndex");
		index.setAccessible(true);
		index.setInt(null, entry);
	}

	private View view() {
		return widgets.getViewFor(widget);
	}

	private String text(int id) {
		return ((TextView) view().findViewById(id)).getText().toString();
	}

	private boolean downloadAsked() {
		// The widget asks for a download by broadcasting this action, so the recorded broadcasts
		// tell whether it asked.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "us.fc2.blogviewer.ACTION_FEED_DOWNLOAD".equals(i.getAction()));
	}

	@Test
	public void freshEntriesShowAndNextCyclesThroughThem() {
		storeThree();
		// Last update just now, so the stored entries count as fresh and no download is asked for.
		new AppPreferences(app).setLastUpdate(System.currentTimeMillis());
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		// Index 0 shows Entry c with its author, and its image is the bitmap made from
		// default_thumbnail_1.
		assertEquals("Entry c", text(R.id.text_title));
		assertEquals("two blog", text(R.id.text_author));
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) view().findViewById(R.id.image_thumbnail)).getDrawable();
		assertEquals(R.drawable.default_thumbnail_1, shadowOf(thumbnail.getBitmap()).getCreatedFromResId());

		// Each caption click moves one entry on: c, then b, and two more clicks pass a and wrap
		// back to c, so the three entries cycle.
		view().findViewById(R.id.container_caption).performClick();
		idle();
		assertEquals("Entry b", text(R.id.text_title));
		view().findViewById(R.id.container_caption).performClick();
		view().findViewById(R.id.container_caption).performClick();
		idle();
		assertEquals("Entry c", text(R.id.text_title));
		assertFalse(downloadAsked());

		// Once genre 1 is checked, the next click from c shows Entry a instead of b.
		us.fc2.blogviewer.BlogTopics.feedManager.setChecked(1, true);
		view().findViewById(R.id.container_caption).performClick();
		idle();
		assertEquals("Entry a", text(R.id.text_title));
	}

	/** The bytes that the image view's bitmap was decoded from, or null. */
	private static byte[] decodedFrom(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable
				? shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromBytes() : null;
	}

	@Test
	public void downloadedThumbnailShowsAndATapOpensTheEntry() throws Exception {
		// The bytes the stub serves as the thumbnail of the Beta cats entry.
		byte[] png = Files.readAllBytes(new File("src/test/data/img/t.png").toPath());
		StubServer server = server(null);
		try {
			// The entry list, ordered by hits, draws "Beta cats" first and downloads its thumbnail.
			BaseActivity list = Robolectric.buildActivity(BaseActivity.class).setup().visible().get();
			GridView grid = (GridView) list.findViewById(R.id.list_feed);
			await(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
			// Switches the list to navigation item 1. The wait then needs the first cell's
			// thumbnail to be decoded from exactly those bytes.
			list.getSupportActionBar().setSelectedNavigationItem(1);
			await(() -> grid.getChildCount() > 0 && Arrays.equals(png, decodedFrom((ImageView) grid.getChildAt(0).findViewById(R.id.image_thumbnail))));
		}
		finally {
			server.stop();
		}
		// Searches up to 50 stored entries in order 0 and points thumbnailIndex at the beta
		// entry's position, so the new widget shows that entry.
		List<Feed> feeds = us.fc2.blogviewer.BlogTopics.feedDatabase.searchFeeds(null, 50, null, false, 0);
		for (int i = 0; i < feeds.size(); ++i) {
			if (feeds.get(i).url.equals("http://beta.example/1")) {
				setThumbnailIndex(i);
			}
		}
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		// The server is already stopped, so the widget must draw the image downloaded earlier.
		assertArrayEquals(png, decodedFrom((ImageView) view().findViewById(R.id.image_thumbnail)));

		// A thumbnail tap starts the main activity, which then passes the entry's URL on to the
		// internal browser.
		view().findViewById(R.id.image_thumbnail).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), open.getComponent().getClassName());
		BaseActivity main = Robolectric.buildActivity(BaseActivity.class, open).setup().get();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://beta.example/1", browser.getDataString());
	}

	@Test
	public void emptyOrStaleStoreAsksForADownload() {
		// With an empty store the widget asks for a download at once.
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		assertTrue(downloadAsked());
		shadowOf(app).clearBroadcastIntents();

		storeThree();
		// 31 minutes since the last update counts as stale even when entries are stored.
		new AppPreferences(app).setLastUpdate(System.currentTimeMillis() - 31 * 60000L);
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		assertTrue(downloadAsked());
	}
}
