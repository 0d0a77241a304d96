/*
 * Drives the internal browser activity the way the main grid opens it. openSecond stores three
 * entries, taps the second grid cell and builds the browser from the intent the main activity
 * started. page() finds the web view of the fragment the pager currently shows. The PagingWebView
 * shadow, registered through @Config, takes the place of WebView's shadow so page moves can be
 * asserted as one string.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.browser.BrowserFragment;
import us.fc2.blogviewer.views.FeedPagerAdapter;
import us.fc2.util.AppPreferences;
import us.fc2.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InternalBrowserActivityTest.PagingWebView.class)
public class InternalBrowserActivityTest {
	/** Records the page moves, which Robolectric's WebView leaves out. */
	@Implements(WebView.class)
	public static class PagingWebView extends ShadowWebView {
		/**
		 * Each move appends one word and a space. For example "top bottom down " means page up to
		 * the top, then page down to the bottom, then one plain page down.
		 */
		String moves = "";

		@Implementation
		protected boolean pageUp(boolean top) {
			moves += top ? "top " : "up ";
			return true;
		}

		@Implementation
		protected boolean pageDown(boolean bottom) {
			moves += bottom ? "bottom " : "down ";
			return true;
		}
	}

	private InternalBrowserActivity browser;

	/** The browser over the stored entries, as a tap on the second one opens it. */
	private void openSecond() throws Exception {
		storeThree();
		BaseActivity main = mainWithoutFetch();
		GridView grid = (GridView) main.findViewById(R.id.list_feed);
		await(() -> grid.getCount() == 3);
		grid.performItemClick(null, 1, 1);
		// visible() attaches the window so the pager creates its fragments and their web views
		// before page() looks for them.
		browser = Robolectric.buildActivity(InternalBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
	}

	private WebView page() {
		ViewPager pager = (ViewPager) browser.findViewById(R.id.view_pager);
		// The tag is rebuilt with the adapter's makeFragmentName from the pager id and current
		// index, so page() follows whichever page is current.
		String tag = FeedPagerAdapter.makeFragmentName(pager.getId(), pager.getCurrentItem());
		return ((BrowserFragment) browser.getSupportFragmentManager().findFragmentByTag(tag)).webView;
	}

	@Test
	public void pagerOpensAtTheTappedEntryAndMarksItRead() throws Exception {
		openSecond();
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("http://one.example/b", shadowOf(page()).getLastLoadedUrl());
		// Opening the entry records it as accessed, and it is the first item returned by
		// getAccessedFeeds.
		assertEquals("Entry b", BlogTopics.feedDatabase.getAccessedFeeds().get(0).title);

		((ViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(2);
		// The activity title follows the current page, and index 2 holds "Entry a".
		assertEquals("Entry a", browser.getTitle().toString());
	}

	@Test
	public void menuItemsDoTheirJobs() throws Exception {
		openSecond();
		PagingWebView web = Shadow.extract(page());
		menuItem(browser, R.id.menu_share);
		// Share starts a chooser, so the send intent is the one nested in its EXTRA_INTENT. Its
		// text ends with a space and the entry URL.
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://one.example/b"));
		menuItem(browser, R.id.menu_reload);
		assertEquals(1, web.getReloadInvocations());
		menuItem(browser, R.id.menu_add_favorite);
		assertTrue(BlogTopics.feedDatabase.getFeedByUrl("http://one.example/b").favorite);
		// Two history entries give the web view something to go back and forward over. With no
		// history, back closes the browser instead, as backWithoutHistoryClosesTheBrowser shows.
		web.pushEntryToHistory("http://one.example/b");
		web.pushEntryToHistory("http://one.example/next");
		menuItem(browser, R.id.menu_back);
		menuItem(browser, R.id.menu_forward);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
		menuItem(browser, R.id.menu_page_top);
		menuItem(browser, R.id.menu_page_bottom);
		browser.findViewById(R.id.image_page_down).performClick();
		assertEquals("top bottom down ", web.moves);
		menuItem(browser, R.id.menu_show_browser);
		assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());
		menuItem(browser, R.id.menu_browser_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

		// With checkActivities(true), starting an activity that has no handler fails. The second
		// show-browser request therefore yields the not-found toast with the URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menuItem(browser, R.id.menu_show_browser);
		assertEquals(browser.getString(R.string.error_browser_not_found, "http://one.example/b"), ShadowToast.getTextOfLatestToast());

		// Excluding the blog finishes the browser and leaves no stored entry whose blog id is
		// "one".
		menuItem(browser, R.id.menu_add_exclude_blog_list);
		assertTrue(browser.isFinishing());
		assertTrue(BlogTopics.feedDatabase.searchFeeds(null, 0, null, false, 0).stream().noneMatch(f -> f.blogId.equals("one")));
	}

	@Test
	public void javaScriptIsBackToTheSettingAfterThePageLoads() throws Exception {
		// JavaScript is switched on in the preferences before the browser opens, so the assertion
		// below checks that the setting is in force once the page has loaded.
		new AppPreferences(RuntimeEnvironment.getApplication()).putBoolean(R.string.pref_key_browser_javascript_enabled, true);
		openSecond();
		WebView web = page();
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://one.example/b");
		// Advancing the main looper one second runs any delayed work posted when the page
		// finished, before the setting is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void backWithoutHistoryClosesTheBrowser() throws Exception {
		openSecond();
		menuItem(browser, R.id.menu_back);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void imageLinkOpensTheViewer() throws Exception {
		openSecond();
		WebView web = page();
		// An address ending in ".JPG" is taken over and opened in the image viewer. The same name
		// followed by a query string is not taken over, and the method returns false.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://img.example/a.JPG"));
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://img.example/a.jpg?x=1"));
	}

	@Test
	public void savedImageGoesToTheDownloadFolder() throws Exception {
		StubServer server = server(null);
		try {
			File download = new File(Environment.getExternalStorageDirectory(), "Download");
			download.mkdirs();
			openSecond();
			WebView web = page();
			// The hit test result makes the long press look like one on an image at the stub
			// server's PNG, so the context menu offers saving the image as its first item.
			shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/img/t.png"));
			web.showContextMenu();
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			assertEquals(browser.getString(R.string.save_image), items.getAdapter().getItem(0).toString());
			items.performItemClick(null, 0, 0);
			File saved = new File(download, "t.png");
			await(saved::exists);
			// The toast shows the path of the saved file.
			await(() -> saved.getPath().equals(ShadowToast.getTextOfLatestToast()));
		}
		finally {
			server.stop();
		}
	}
}
