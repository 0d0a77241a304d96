/*
 * Shows recent blog entries in a grid, filtered by the action bar's list navigation (the first two
 * titles, or a typed search word), and lets the user open, share, bookmark or hide them. Entries
 * are fetched from the network by a FeedThread, whose result arrives in onFeedsFetched and is
 * stored in the feed database, but the grid itself is always filled from that database. Each
 * display load clears the adapter and runs a FeedLoadTask on a new thread, which writes the query
 * result into the shared feeds field. That task then posts a FeedListUpdater through handler to
 * fill the adapter. The fields topicIds, showReadPosts, filterType, feeds, adapter, handler and
 * reloadMenuItem are package-visible because those helper classes read or write them directly.
 */
package us.fc2.blogviewer.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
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
import us.fc2.blogviewer.feed.FeedListener;
import us.fc2.blogviewer.feed.FeedResult;
import us.fc2.blogviewer.feed.FeedThread;
import us.fc2.blogviewer.views.FeedListAdapter;
import us.fc2.net.NetworkUtil;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;
import us.fc2.util.IntentHelper;
import us.fc2.util.InputDialogFragment;
import us.fc2.util.InputListener;

/**
 * 新着エントリー一覧表示用Fragment
 *
 */
public class FeedListFragment extends ReloadableFragment
implements OnItemClickListener, OnNavigationListener,
FeedListener, InputListener {
	/**
	 * Topic ids passed both to FeedThread and to the database query; refreshed from feedManager on
	 * every onResume, so they are unset only before the first resume.
	 */
	int[] topicIds;
	/**
	 * Spinner position of the last non-filter choice, 0 for the first title or 1 for the second,
	 * passed to queryFeeds unchanged; starts at 0.
	 */
	int filterType;
	/**
	 * Read from preferences on each resume and passed to queryFeeds, so a changed setting takes
	 * effect on the next resume.
	 */
	boolean showReadPosts;
	/**
	 * Starts true so the first navigation callback for position 0 or 1 is swallowed instead of
	 * reloading; every later such selection reloads, and position 2 never consumes this flag.
	 */
	private boolean skipNextNavigation = true;
	/**
	 * Last word from the filter dialog; reused when onResume and onFeedsFetched redisplay, and
	 * reset to null when the user picks another navigation item.
	 */
	private String searchWord;
	FeedListAdapter adapter;
	private GridView gridView;
	/**
	 * Set only when the user taps the reload item and null until then, so reloads started from
	 * onResume show just the progress bar and no spinning icon.
	 */
	MenuItem reloadMenuItem;
	private int scrollAmount;
	/**
	 * Created with the fragment, so runnables posted to it (FeedListUpdater, ActionViewCleaner)
	 * run on the looper of the thread that constructed the fragment.
	 */
	Handler handler = new Handler();
	/**
	 * Written by FeedLoadTask on its worker thread and read by FeedListUpdater and onItemClick; it
	 * must be an ArrayList because onItemClick casts it to one.
	 */
	List<Feed> feeds;
	/**
	 * Feed under the last long press, kept from onCreateContextMenu until onContextItemSelected
	 * acts on it.
	 */
	private Feed selectedFeed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logWarning();
		View view = inflater.inflate(R.layout.feed_list, null);

		gridView = (GridView)view.findViewById(R.id.list_feed);
		gridView.setOnItemClickListener(this);
		registerForContextMenu(gridView);
		setViewState(R.id.list_feed);

		adapter = new FeedListAdapter(getActivity());

		// ドロップダウンアイテムの追加
		String[] spinnerTitles = new String[] {
				getString(R.string.new_entries),
				getString(R.string.hot_entries),
				getString(R.string.filter),
		};
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.actionbar_spinner_item, spinnerTitles);
		spinnerAdapter.setDropDownViewResource(R.layout.actionbar_spinner_dropdown_item);
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// List navigation shows the three titles as a dropdown; selections arrive in
		// onNavigationItemSelected, where position 2 is the filter entry.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(spinnerAdapter, this);
		actionBar.setTitle(R.string.entry_list);

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logWarning();
		topicIds = BlogTopics.feedManager.getCheckedGenreIds();
		showReadPosts = new AppPreferences(getActivity()).getBoolean(
				R.string.pref_key_feed_show_read_post, false);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A stored 0 means no successful fetch has been recorded yet.
		long lastUpdate = pref.getLong(getString(R.string.pref_key_last_update), 0);
		// 30分以上経過しているか、未取得なら再取得する
		boolean doReload = 1800000L < System.currentTimeMillis() - lastUpdate
				|| lastUpdate == 0;
		// Example: a last update 10 minutes ago gives 600000 ms, which is below 1800000, so cached
		// entries are shown from the database with the current search word; 31 minutes, or a
		// stored 0, starts a network reload instead.
		if (doReload)
			reloadFeeds();
		else
			loadFeeds(searchWord);
	}

	@Override
	public void onStart() {
		DebugLog.logWarning();
		super.onStart();
		Tracker t = ((BlogTopics)getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		t.setScreenName("FeedGridFragment");
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	/*
	 * 新着エントリー検索処理完了
	 */
	@Override
	public final void onFeedsFetched(FeedResult result) {
		// The result can arrive after the fragment is detached; without an activity it is dropped
		// entirely, and nothing is saved to the database either.
		if (getActivity() == null)
			return;

		// An empty or missing entry list counts as failure and does not advance the last-update
		// time, so the next resume tries the network again; both paths still clear the refresh
		// icon and redisplay from the database, so stored entries still appear.
		if (result.entries == null || result.entries.size() <= 0) {
			Toast.makeText(getActivity(), R.string.error_server_error, Toast.LENGTH_SHORT).show();
			if (result.error != null) {
				BlogTopics blogTopics = (BlogTopics) getActivity().getApplication();
				Tracker t = blogTopics.getTracker(TrackerType.APP_TRACKER);
				t.send(new HitBuilders.ExceptionBuilder().
						setDescription(result.error.getMessage()).
						setFatal(false).
						build());
			}
		}
		else {
			// 読み込み時間の保存
			new AppPreferences(getActivity()).setLastUpdate(System.currentTimeMillis());

			// DB保存
			BlogTopics.feedDatabase.saveFeeds(result.entries);
		}

		// ボタンの「更新中」アニメーションをクリア
		handler.post(new ActionViewCleaner(this));

		// 表示の更新
		loadFeeds(searchWord);
	}
	
	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores a tap past the end of the last loaded list; the whole list is handed over so the
		// browser can move between entries.
		if (position < feeds.size()) {
			Feed feed = feeds.get(position);
			IntentHelper.openFeedsInBrowser(getActivity(), feed.url, (ArrayList<Feed>) feeds);
			
			// Google Analytics
			BlogTopics blogTopics = (BlogTopics) getActivity().getApplication();
			Tracker t = blogTopics.getTracker(TrackerType.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().
					setCategory("Feed List").
					setAction("View").
					setLabel(feed.blogId).
					b().
					build());
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.logWarning();
		inflater.inflate(R.menu.feed_list, menu);
	}
	
    /*
     * ActionBar: ナビゲーションの選択
     */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		DebugLog.logWarning();
		// Position 2 opens the filter dialog and leaves filterType unchanged; the typed word
		// arrives later in onInput.
		if (itemPosition == 2) {
			// Show the search word input dialog
			InputDialogFragment dialog = InputDialogFragment.newInstance(
					getString(R.string.filter), getString(R.string.info_input_search_word), "",
					getString(R.string.keyword));
			dialog.setInputListener(this);
			dialog.show(getFragmentManager(), "search");
		} else if (skipNextNavigation){
			skipNextNavigation = false;
		} else {
			// Picking a non-filter entry drops any search word, both for this load and for later
			// redisplays.
			filterType = itemPosition;
			searchWord = null;
			loadFeeds(null);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_reload:
			// Kept so reloadFeeds can put the spinning view on this item and ActionViewCleaner can
			// remove it after the fetch.
			reloadMenuItem = item;
			reloadFeeds();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * コンテキストメニュー
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo cmi = (AdapterContextMenuInfo) menuInfo;
		// The grid's adapter supplies the item; anything that is not a Feed gets no menu and
		// leaves selectedFeed unchanged.
		Object o = ((GridView)v).getItemAtPosition(cmi.position);

		if (o instanceof Feed) {
			selectedFeed = (Feed)o;
			FragmentActivity activity = getActivity();
			activity.getMenuInflater().inflate(R.menu.feed_list_countext, menu);
			menu.setHeaderTitle(selectedFeed.author);
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// No long press has picked a feed yet, so the event is left unhandled.
		if (selectedFeed == null)
			return false;
		switch(item.getItemId()) {
		case R.id.menu_share:
			IntentHelper.shareText(getActivity(), selectedFeed.title, selectedFeed.url);
			// Google Analytics
			BlogTopics blogTopics = (BlogTopics) getActivity().getApplication();
			Tracker t = blogTopics.getTracker(TrackerType.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().
					setCategory("Feed List").
					setAction("Share").
					setLabel(selectedFeed.blogId).
					b().
					build());
			break;
		case R.id.menu_add_favorite:
			// ブックマークに追加する
			boolean bookmarked = BlogTopics.feedDatabase.setFavorite(selectedFeed.url, true);
			// The boolean from setFavorite chooses between the success toast and the error toast.
			int messageId = (bookmarked ? R.string.info_add_bookmark : R.string.error_add_bookmark);
			Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
			// Google Analytics
			blogTopics = (BlogTopics) getActivity().getApplication();
			t = blogTopics.getTracker(TrackerType.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().
					setCategory("Feed List").
					setAction("Add Favorite").
					setLabel(selectedFeed.blogId).
					b().
					build());
			break;
		case R.id.menu_add_exception_blog:
			// 非表示リストに追加する
			BlogTopics.feedDatabase.addExceptBlog(selectedFeed.blogId, selectedFeed.author);
			blogTopics = (BlogTopics) getActivity().getApplication();
			t = blogTopics.getTracker(TrackerType.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().
					setCategory("Feed List").
					setAction("Add Hide").
					setLabel(selectedFeed.blogId).
					b().
					build());

			// Redisplays without a search word so the blog just hidden drops out of the grid; the
			// searchWord field keeps its value, while FeedListUpdater sets the plain entry list
			// title.
			loadFeeds(null);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
    /*
     * InputListener: 検索ワードの入力通知
     */
	@Override
	public final void onInput(String input) {
		// The word is loaded first and then stored, so a later onResume or onFeedsFetched repeats
		// the same filter.
		loadFeeds(input);
		searchWord = input;
		
		// Google Analytics
		BlogTopics blogTopics = (BlogTopics) getActivity().getApplication();
		Tracker t = blogTopics.getTracker(TrackerType.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().
				setCategory("Feed List").
				setAction("Search").
				setLabel(input).
				b().
				build());
	}

    /*
     * ReloadableFragment: scroll down by half the grid height
     */
	@Override
	public final void scrollDown() {		
		// Example: a grid 800 pixels tall scrolls 400 pixels down over 500 ms; scrollUp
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
	 * 新着エントリー一覧の読み込み
	 */
	private void reloadFeeds() {
		// Without a connection only a toast is shown: there is no progress bar and no fetch, and
		// the grid keeps whatever it had.
		if (!NetworkUtil.isConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.error_network_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The progress state keeps the list visible, so old entries stay under the spinner until
		// onFeedsFetched redisplays.
		setViewState(R.id.progress_bar);

		FeedThread thread = new FeedThread(this);
		// Asks the fetch for up to 200 entries over the topics read in onResume, matching the
		// 200-row cap that FeedLoadTask uses for the display query.
		thread.numEntries = 200;
		thread.genreIds = topicIds;
		thread.start();

		// ボタンを「更新中」アニメーションに切り替える
		if (getActivity() != null && reloadMenuItem != null) {
			LayoutInflater inflater = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView refreshView = (ImageView)inflater.inflate(R.layout.refresh_action_view, null);
			Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_refresh);
			// Repeats indefinitely; only ActionViewCleaner, posted from onFeedsFetched, stops it
			// by clearing the animation and removing the view.
			rotation.setRepeatCount(Animation.INFINITE);
			refreshView.startAnimation(rotation);
			reloadMenuItem.setActionView(refreshView);
		}
	}

	/*
	 * 表示状態の切り替え
	 */
	void setViewState(int viewType) {
		// Does nothing until the fragment's view exists, and an id other than the three handled
		// leaves visibility untouched.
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
		// Distance in pixels, positive downward, animated over 500 ms.
		gridView.smoothScrollBy(amount, 500);
	}

	/*
	 * エントリー一覧ビューの更新
	 */
    private void loadFeeds(String searchWord) {
    	View fragmentView = getView();
    	if (fragmentView == null)
    		return;
    	// The grid and adapter are looked up again from the current view; the first load attaches
    	// a new adapter, and later loads reuse it.
    	gridView = (GridView)fragmentView.findViewById(R.id.list_feed);
    	adapter = (FeedListAdapter)gridView.getAdapter();
    	if (adapter == null) {
    		adapter = new FeedListAdapter(getActivity());
    		gridView.setAdapter(adapter);
    	}
    	else {
    		// Cleared at once so the grid stays empty until FeedListUpdater adds the new query
    		// result.
    		adapter.clearFeeds();
    	}

		// The query runs off the calling thread, and the search word is passed explicitly, so it
		// can differ from the field, as in onInput and after hiding a blog.
		Thread thread = new Thread(new FeedLoadTask(this, searchWord));
		thread.start();
    }
}
