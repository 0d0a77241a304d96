/*
 * Shows the entries of one blog, named by the blog_id argument, in a grid. FeedThread fetches
 * pages of 20 entries and reports to onFeedsFetched, which saves them to feedDatabase. loadFeeds
 * then reads back only the rows past the adapter's current count and appends them. The loading
 * flag keeps a second fetch from starting while one runs, and onScroll requests the next page when
 * the last item is visible and fewer than the reported total are shown. Volume keys scroll the
 * grid, and a context menu removes a favorite or shares an entry.
 */
package us.fc2.blogviewer.browser;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.feed.FeedListener;
import us.fc2.blogviewer.feed.FeedResult;
import us.fc2.blogviewer.feed.FeedThread;
import us.fc2.blogviewer.views.FeedListAdapter;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;
import us.fc2.util.IntentHelper;

public class TargetFeedFragment
		extends SherlockFragment
		implements
		View.OnKeyListener,
		AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,
		FeedListener {
	private FeedListAdapter feedAdapter;
	private GridView feedGrid;

	/**
	 * Saved in loadFeeds so the grid returns to the same first row after the adapter changes.
	 */
	private int lastVisiblePosition;
	private int scrollStep;
	/**
	 * Total entry count from the last fetch; onScroll stops paging once the grid holds this many
	 * items.
	 */
	private int totalFeeds;
	private String blogId;

	private Feed selectedFeed;

	/**
	 * True while a FeedThread runs; it is set at each start and cleared in onFeedsFetched.
	 */
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.trace();

		View v = inflater.inflate(R.layout.feed_list, null);
		feedGrid = (GridView) v.findViewById(R.id.list_feed);
		feedGrid.setOnItemClickListener(this);
		feedGrid.setOnScrollListener(this);
		registerForContextMenu(feedGrid);
		// Focus in touch mode lets the root view receive the key events that onKey handles.
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(this);

		feedAdapter = new FeedListAdapter(getActivity());
		feedGrid.setAdapter(feedAdapter);

		Bundle args = getArguments();
		// Without arguments nothing is fetched, and the empty text shows.
		if (args != null) {
			blogId = args.getString("blog_id");
			String blogName = args.getString("blog_name");
			if (blogName != null) {
				getActivity().setTitle(blogName);
				getSherlockActivity().getSupportActionBar().setTitle(blogName);
			}
			// The first page asks for 20 entries from the default offset.
			FeedThread feedLoader = new FeedThread(this, blogId);
			feedLoader.numEntries = 20;
			feedLoader.start();
			loading = true;
			setViewState(1);
		} else {
			setViewState(2);
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.trace();

		Tracker tracker = ((BlogTopics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("TargetFeedFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.trace();

		// When no fetch is pending, the adapter is emptied and refilled, because loadFeeds only
		// appends past the current count.
		if (!loading) {
			feedAdapter.clearFeeds();
			loadFeeds();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugLog.trace();

		// Positions beyond the adapter's rows are ignored.
		if (position < feedAdapter.getCount()) {
			Feed feed = feedAdapter.feeds.get(position);
			// The whole feed list goes to the browser helper together with the tapped entry's URL.
			IntentHelper.openFeedsInBrowser(getActivity(), feed.url, (ArrayList<Feed>) feedAdapter.feeds);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		DebugLog.trace();

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Object o = ((GridView) view).getItemAtPosition(info.position);
		// Only Feed items get a menu; the item is kept in selectedFeed for onContextItemSelected.
		if (o instanceof Feed) {
			selectedFeed = (Feed) o;
			getActivity().getMenuInflater().inflate(R.menu.favorite_list_context, menu);
			menu.setHeaderTitle(selectedFeed.title);
			super.onCreateContextMenu(menu, view, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		DebugLog.trace();

		boolean result = false;

		if (selectedFeed != null) {
			switch (item.getItemId()) {
			case R.id.menu_delete:
				BlogTopics.feedDatabase.setFavorite(selectedFeed.url, false);
				// loadFeeds asks only for rows past the adapter's current count, so the adapter is
				// cleared first and every row is read again.
				feedAdapter.clearFeeds();
				loadFeeds();
				break;
			case R.id.menu_share:
				IntentHelper.shareText(getActivity(), selectedFeed.title, selectedFeed.url);
				break;
			}
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public final void onFeedsFetched(FeedResult result) {
		DebugLog.trace();

		// A null result shows the empty text.
		if (result == null) {
			setViewState(2);
		} else {
			List<Map<String, String>> entries = result.entries;
			// Entries are stored before loadFeeds runs, because loadFeeds reads them back from the
			// database rather than from the result.
			BlogTopics.feedDatabase.saveFeeds(entries);
			setViewState(0);
			totalFeeds = result.total;
			loadFeeds();
			loading = false;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		DebugLog.trace();

		// Both the press and the release of a volume key are consumed, but only the release
		// scrolls; an 800-pixel grid moves 400 pixels per press.
		boolean consumed = true;
		int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				scrollStep = feedGrid.getHeight() / 2;
				scrollBy(-scrollStep);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				scrollStep = feedGrid.getHeight() / 2;
				scrollBy(scrollStep);
			}
			break;
		default:
			consumed = false;
			break;
		}

		return consumed;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with totalFeeds 50 and 20 items, first visible 14 and 6 visible, 14+6 equals 20
		// and 20 < 50, so entries from offset 20 are fetched.
		if ((totalItemCount == firstVisibleItem + visibleItemCount)
				&& (totalItemCount < totalFeeds)) {
			if (!loading) {
				loading = true;
				FeedThread feedLoader = new FeedThread(this, blogId);
				feedLoader.startOffset = totalItemCount;
				feedLoader.numEntries = 20;
				feedLoader.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void loadFeeds() {
		DebugLog.trace();

		if (getView() == null) {
			return;
		}

		AppPreferences pref = new AppPreferences(getActivity());
		boolean showRead = pref.getBoolean(R.string.pref_key_feed_show_read_post, false);
		DebugLog.trace();

		// Starting at the adapter's count, repeated calls append instead of duplicating rows; the
		// show-read preference, off by default, is passed along.
		List<Feed> additional = BlogTopics.feedDatabase.getFeedsByBlog(blogId, feedAdapter.getCount(), showRead);
		feedAdapter.addFeeds(additional);
		if (feedAdapter.isEmpty()) {
			setViewState(2);
		} else {
			setViewState(0);
			// The first visible position is taken before the adapter is notified and restored
			// afterwards, so appended rows do not move the view.
			lastVisiblePosition = feedGrid.getFirstVisiblePosition();
			feedAdapter.notifyDataSetChanged();
			feedGrid.setSelection(lastVisiblePosition);
		}
	}

	/**
	 * Unlike RankingFragment, state 1 keeps the grid visible under the progress bar.
	 */
	private void setViewState(int state) {
		View v = getView();
		if (v == null) {
			return;
		}

		View feedList = v.findViewById(R.id.list_feed);
		View progressBar = v.findViewById(R.id.progress_bar);
		View emptyText = v.findViewById(R.id.text_empty);
		switch (state) {
		// すべての表示
		case 0:
			feedList.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;

		// データのロード中
		case 1:
			feedList.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;

		// nothing found
		case 2:
			feedList.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void scrollBy(int scrollStep) {
		// Smooth-scrolls by the given pixel distance over 500 milliseconds; negative values scroll
		// up.
		feedGrid.smoothScrollBy(scrollStep, 500);
	}
}
