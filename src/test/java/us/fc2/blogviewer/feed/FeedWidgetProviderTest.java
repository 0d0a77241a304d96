package us.fc2.blogviewer.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.Collections;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.blogviewer.activities.InternalBrowserActivity;
import us.fc2.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FeedWidgetProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private int widget;

	@Before
	public void firstEntry() throws Exception {
		java.lang.reflect.Field index = FeedWidgetProvider.class.getDeclaredField("thumbnailIndex");
		index.setAccessible(true);
		index.setInt(null, 0);
	}

	private View view() {
		return widgets.getViewFor(widget);
	}

	private String text(int id) {
		return ((TextView) view().findViewById(id)).getText().toString();
	}

	private boolean downloadAsked() {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "us.fc2.blogviewer.ACTION_FEED_DOWNLOAD".equals(i.getAction()));
	}

	@Test
	public void freshEntriesShowAndNextCyclesThroughThem() {
		storeThree();
		new AppPreferences(app).setLastUpdate(System.currentTimeMillis());
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		assertEquals("Entry c", text(R.id.text_title));
		assertEquals("two blog", text(R.id.text_author));
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) view().findViewById(R.id.image_thumbnail)).getDrawable();
		assertEquals(R.drawable.default_thumbnail_1, shadowOf(thumbnail.getBitmap()).getCreatedFromResId());

		view().findViewById(R.id.container_caption).performClick();
		idle();
		assertEquals("Entry b", text(R.id.text_title));
		view().findViewById(R.id.container_caption).performClick();
		view().findViewById(R.id.container_caption).performClick();
		idle();
		assertEquals("Entry c", text(R.id.text_title));
		assertFalse(downloadAsked());
	}

	@Test
	public void cachedThumbnailShowsAndATapOpensTheEntry() {
		java.util.Map<String, String> entry = entry("http://one.example/a", "Entry a", "one", 1, 1, 1);
		entry.put("type_72", "http://img.example/a.png");
		us.fc2.blogviewer.BlogTopics.feedDatabase.saveFeeds(Collections.singletonList(entry));
		Cache cache = new DiskBasedCache(new File(app.getCacheDir(), "volley"));
		cache.initialize();
		Cache.Entry cached = new Cache.Entry();
		cached.data = new byte[] { (byte) 0x89, 'P', 'N', 'G' };
		cache.put("http://img.example/a.png", cached);
		new AppPreferences(app).setLastUpdate(System.currentTimeMillis());
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) view().findViewById(R.id.image_thumbnail)).getDrawable();
		assertArrayEquals(cached.data, shadowOf(thumbnail.getBitmap()).getCreatedFromBytes());

		view().findViewById(R.id.image_thumbnail).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), open.getComponent().getClassName());
		BaseActivity main = Robolectric.buildActivity(BaseActivity.class, open).setup().get();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://one.example/a", browser.getDataString());
	}

	@Test
	public void emptyOrStaleStoreAsksForADownload() {
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		assertTrue(downloadAsked());
		shadowOf(app).clearBroadcastIntents();

		storeThree();
		new AppPreferences(app).setLastUpdate(System.currentTimeMillis() - 31 * 60000L);
		widget = widgets.createWidget(FeedWidgetProvider.class, R.layout.widget_layout);
		assertTrue(downloadAsked());
	}
}
