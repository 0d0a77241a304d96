/*
 * Shows the browsing history as a grid of feeds from the feed database and lets the user open,
 * share, bookmark or remove an entry, or clear all history after confirming. Loading is
 * synchronous: reloadHistory calls getHistory on the calling thread and attaches a fresh adapter
 * each time. It runs on every resume, after a single delete, and from ClearHistoryListener after
 * clearing all, which is why it is package-visible.
 */
package us.fc2.blogviewer.browser;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.FeedListAdapter;
import us.fc2.util.ConfirmDialogFragment;
import us.fc2.util.IntentHelper;

/**
 * 閲覧履歴一覧表示用Fragment
 *
 */
public class HistoryFragment extends ReloadableFragment
implements OnItemClickListener {
	/**
	 * Set by reloadHistory; onItemClick casts it to ArrayList, so getHistory must return one.
	 */
	private List<Feed> historyFeeds;
	private GridView gridView;
	private int scrollAmount;
	/**
	 * Feed under the last long press, used by onContextItemSelected.
	 */
	private Feed selectedFeed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feed_list, null);
		gridView = (GridView)view.findViewById(R.id.list_feed);
		gridView.setOnItemClickListener(this);
		registerForContextMenu(gridView);
		SherlockFragmentActivity activity = getSherlockActivity(); 
		activity.getSupportActionBar().setTitle(R.string.history);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		BlogTopics blogTopics = (BlogTopics) getActivity().getApplication();
		Tracker tracker = blogTopics.getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("HistoryGridFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The progress state is replaced within the same call, because reloadHistory runs
		// synchronously.
		setViewState(R.id.progress_bar);
		reloadHistory();
	}
	
	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores a position past the loaded history; the full list goes to the browser so it can
		// move between history entries.
		if (position < historyFeeds.size()) {
			Feed item = historyFeeds.get(position);
			IntentHelper.openFeedsInBrowser(getActivity(), item.url, (ArrayList<Feed>) historyFeeds);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.history_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete_all:
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                    getString(R.string.history),
                    getString(R.string.info_delete_all));
            // Only the OK button clears history; cancel just closes the dialog.
            dialog.setPositiveButton(android.R.string.ok, new ClearHistoryListener(this));
            dialog.setNegativeButton(android.R.string.cancel);
            dialog.show(getFragmentManager(), "delete all");
            break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * コンテキストメニュー表示
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo cmi = (AdapterContextMenuInfo) menuInfo;
		// Non-Feed items get no menu and leave selectedFeed as it was.
		Object o = ((GridView)v).getItemAtPosition(cmi.position);

		if (o instanceof Feed) {
			selectedFeed = (Feed)o;
			FragmentActivity activity = getActivity();
			activity.getMenuInflater().inflate(R.menu.history_list_countext, menu);
			menu.setHeaderTitle(selectedFeed.author);
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	/*
	 * コンテキストメニューの選択
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (selectedFeed == null)
			return false;
		switch(item.getItemId()) {
		case R.id.menu_delete:
			// 履歴から削除する
			BlogTopics.feedDatabase.markAccessed(selectedFeed.url, 0L);
			// Writing 0 as the accessed time removes this entry from history, the same value
			// ClearHistoryListener writes for every row; reloadHistory then rebuilds the grid.
			reloadHistory();
			break;
		case R.id.menu_share:
			// Sharing changes nothing stored and shows no toast.
			IntentHelper.shareText(getActivity(), selectedFeed.title, selectedFeed.url);
			break;
		case R.id.menu_add_favorite:
			// ブックマークに追加する
			boolean bookmarked = BlogTopics.feedDatabase.setFavorite(selectedFeed.url, true); 
			int messageId = (bookmarked ? R.string.info_add_bookmark : R.string.error_add_bookmark);
			Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
			break;
		}
		return super.onContextItemSelected(item);
	}

    /*
     * ReloadableFragment: scroll down by half the grid height
     */
	@Override
	public final void scrollDown() {		
		// Example: a grid 600 pixels tall scrolls 300 pixels down over 500 ms; scrollUp
		// scrolls the same distance up.
		scrollAmount = gridView.getHeight() / 2;
		smoothScroll(scrollAmount);
	}

    /*
     * ReloadableFragment: scroll up by half the grid height
     */
	@Override
	public final void scrollUp() {		
		scrollAmount = gridView.getHeight() / 2;
		smoothScroll(-scrollAmount);
	}

	/*
	 * 履歴一覧の読み込み
	 */
	final void reloadHistory() {
		// Skipped when the view does not exist, so a dialog callback that arrives after the view
		// is destroyed does not touch the grid.
		if (getView() == null)
			return;
		historyFeeds = BlogTopics.feedDatabase.getAccessedFeeds();
		// An empty result leaves the old adapter attached, but the grid is hidden behind the empty
		// text.
		if (historyFeeds == null || historyFeeds.isEmpty()) {
			setViewState(R.id.text_empty);
		} else {
			setViewState(R.id.list_feed);
			// A new adapter replaces the old contents entirely instead of clearing them.
			FeedListAdapter adapter = new FeedListAdapter(getActivity());
			adapter.addFeeds(historyFeeds);
			gridView.setAdapter(adapter);
		}
	}

	/*
	 * 表示状態の切り替え
	 */
	private void setViewState(int viewType) {
		// Uses the same three states as FeedListFragment: progress keeps the grid visible beneath
		// the spinner, and any other id changes nothing.
		View fragmentView = getView();
		if (fragmentView == null)
			return;

		View listView = fragmentView.findViewById(R.id.list_feed);
		View progressBar = fragmentView.findViewById(R.id.progress_bar);
		View emptyView = fragmentView.findViewById(R.id.text_empty);
		switch (viewType) {
		case R.id.list_feed:
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			break;
		case R.id.progress_bar:
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			break;
		case R.id.text_empty:
			listView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			break;
		}
	}

    /*
     * Scroll
     */
	private void smoothScroll(final int amount) {		
		// Pixels, positive downward, over 500 ms.
		gridView.smoothScrollBy(amount, 500);
	}

}
