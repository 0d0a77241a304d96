/*
 * Pages horizontally through a list of feed entries, each shown by a browser fragment in a
 * ViewPager, opening at the entry whose URL matches the intent data. The feeds come from a
 * parcelable list extra; without it, a single Feed built from the URL is shown. Key handling
 * reaches the current page's WebView through the adapter's fragment tags. Back walks the page
 * history before leaving, and the volume keys scroll the page by a screen.
 */
package us.fc2.blogviewer.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.browser.BrowserFragment;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.FeedPagerAdapter;
import us.fc2.util.AppPreferences;
import us.fc2.util.ZoomPageTransformer;

public class InternalBrowserActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {

	// --------------------------------------------------------- 
	// Local Variable
	// ---------------------------------------------------------
	private ViewPager viewPager;
	private FeedPagerAdapter pagerAdapter;
	private List<Feed> feeds;

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_pager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// プリファレンス
		AppPreferences preferences = new AppPreferences(this);
		preferences.getBoolean(R.string.pref_key_no_ad, false);
		findViewById(R.id.adview).setVisibility(View.VISIBLE);

		feeds = getIntent().getParcelableArrayListExtra("feeds");
		String selectedUrl = getIntent().getDataString();

		FragmentManager manager = getSupportFragmentManager();
		pagerAdapter = new FeedPagerAdapter(manager);

		int position = -1;
		// position stays -1 when no feed URL equals the data string, and the pager then opens at
		// the first page.
		if (feeds != null) {
			for (Feed f : feeds) {
				pagerAdapter.addFeed(f);
			}
			// 見つけ次第ループを抜ける
			int count = pagerAdapter.feeds.size();
			for (int i = 0; i < count; ++i) {
				// The loop stops at the first match, so when URLs repeat, the earliest page wins.
				if (pagerAdapter.feeds.get(i).url.equals(selectedUrl)) {
					position = i;
					break;
				}
			}
		}
		else {
			Feed f = new Feed();
			f.url = selectedUrl;
			pagerAdapter.addFeed(f);
		}

		viewPager = (ViewPager)findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		// 実際に開くはずのページを開く
		if (position >= 0) {
			// Set after setAdapter, because the pager needs its pages before it can move to one.
			viewPager.setCurrentItem(position);
		}
		viewPager.setOnPageChangeListener(this);
		// Honeycomb以降
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			viewPager.setPageTransformer(true, new ZoomPageTransformer());
		}
	}

	// 戻るキーでブラウザを戻し、音量キーでスクロールする
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();

		// 戻る
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			WebView webView = getCurrentWebView();
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				handled = true;
			}
			else {
				handled = super.dispatchKeyEvent(event);
			}
		}
		// 音量ボタンでwebViewのスクロール
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (action == KeyEvent.ACTION_DOWN) {
				// 上にスクロール
				WebView webView = getCurrentWebView();
				if (webView != null) {
					webView.pageUp(false);
				}
			}
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (action == KeyEvent.ACTION_DOWN) {
				// 下にスクロール
				WebView webView = getCurrentWebView();
				if (webView != null) {
					webView.pageDown(false);
				}
			}
			handled = true;
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home closes the activity, and the call still passes to the superclass.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Indexes the intent's feeds list by pager position. This matches the pages because every
		// feed was added to the adapter in list order.
		Feed feed = feeds.get(position);
		setTitle(feed.title);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// --------------------------------------------------------- 
	// Private Method
	// ---------------------------------------------------------
	private WebView getCurrentWebView() {
		int currentItem = viewPager.getCurrentItem();
		// The fragment is found by the tag the adapter builds from the pager id and page index.
		// null is returned while its view is not ready, so callers check for it.
		String tag = FeedPagerAdapter.makeFragmentName(viewPager.getId(), currentItem);
		BrowserFragment fragment = (BrowserFragment) pagerAdapter.fragmentManager.findFragmentByTag(tag);
		return fragment.viewReady ? fragment.webView : null;
	}
}
