/*
 * Shows the favorite feeds from the feed database in a grid, with a progress, list or empty state
 * chosen by setViewState. Each resume rereads the favorites. Tapping a tile opens that feed in the
 * browser together with the whole favorite list, and a long press offers to remove it from
 * favorites or share it. scrollDown and scrollUp move the grid by half its height.
 */
package us.fc2.blogviewer.browser;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.FeedListAdapter;
import us.fc2.util.IntentHelper;

public class FavoriteFeedFragment extends ReloadableFragment implements AdapterView.OnItemClickListener {

	private static final int FEED_STATE_LIST = 0;
	private static final int FEED_STATE_PROGRESS = 1;
	private static final int FEED_STATE_EMPTY = 2;

	private GridView gridView;
	private List<Feed> feeds;
	private Feed selectedFeed;
	
	private int scrollAmount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feed_list, null);
		gridView = (GridView) view.findViewById(R.id.list_feed);
		gridView.setOnItemClickListener(this);
		// The grid is the context-menu source, so long presses reach onCreateContextMenu with an
		// AdapterContextMenuInfo.
		registerForContextMenu(gridView);		
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setTitle(R.string.favorite);
		
		view.setFocusableInTouchMode(true);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((BlogTopics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("FavoriteFeedFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// reloadFeeds runs synchronously right after this, so the progress state is replaced
		// within this same call unless the view is gone.
		setViewState(FEED_STATE_PROGRESS);
		reloadFeeds();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position beyond the list that was last loaded.
		if (position < feeds.size()) {
			Feed feed = feeds.get(position);
			IntentHelper.openFeedsInBrowser(getActivity(), feed.url, (ArrayList) feeds);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GridView gridView = (GridView) v;
		Object obj = gridView.getItemAtPosition(info.position);
		// The menu and selectedFeed are set only when the long-pressed item is a Feed; otherwise
		// no menu is added.
		if (obj instanceof Feed) {
			selectedFeed = (Feed) obj;
			
			getActivity().getMenuInflater().inflate(R.menu.favorite_list_context, menu);
			menu.setHeaderTitle(selectedFeed.title);
			
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		
	    // Without a selection the event is not passed to super and false is returned. Delete
	    // clears the favorite flag by URL and then rebuilds the grid.
	    if (selectedFeed != null) {
	    	switch (item.getItemId()) {
	    	case R.id.menu_delete:
	    		BlogTopics.feedDatabase.setFavorite(selectedFeed.url, false);
	    		reloadFeeds();
	    		break;
	    	case R.id.menu_share:
	    		IntentHelper.shareText(getActivity(), selectedFeed.title, selectedFeed.url);
	    		break;
	    	default:
	    		break;
	    	}
	    	
	    	result = super.onContextItemSelected(item);
	    }

	    return result;
	}
	
	private void reloadFeeds() {
		// Returns early before onCreateView or after the view is destroyed, leaving feeds
		// unchanged.
		if (getView() == null)
			return;
		
		feeds = BlogTopics.feedDatabase.getFavoriteFeeds();
		// A null or empty result shows the empty text; otherwise a fresh adapter replaces the
		// previous one.
		if (feeds != null && !feeds.isEmpty()) {
			setViewState(FEED_STATE_LIST);
			FeedListAdapter adapter = new FeedListAdapter(getActivity());
			adapter.addFeeds(feeds);
			gridView.setAdapter(adapter);
		} else {
			setViewState(FEED_STATE_EMPTY);
		}
	}
	
	private void setViewState(int state) {
		View view = getView();
		if (view == null)
			return;
		
		View listView = view.findViewById(R.id.list_feed);
		View progressBar = view.findViewById(R.id.progress_bar);
		View emptyText = view.findViewById(R.id.text_empty);
		
		// Any other state value leaves visibility untouched. In the progress state the grid stays
		// visible beneath the spinner.
		switch (state) {
		case FEED_STATE_LIST:
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;
		case FEED_STATE_PROGRESS:
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;
		case FEED_STATE_EMPTY:
			listView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void scrollBy(int amount) {
		// Positive amounts scroll down and negative amounts scroll up, animated over 500 ms.
		gridView.smoothScrollBy(amount, 500);
	}
	
    @Override
    public final void scrollDown() {
    	// Half the grid's current height, so a height of 800 px gives a 400 px scroll.
    	scrollAmount = gridView.getHeight() / 2;
    	scrollBy(scrollAmount);
    }
    
    @Override
    public final void scrollUp() {
    	scrollAmount = gridView.getHeight() / 2;
    	// Same distance as scrollDown, but upward.
    	scrollBy(-scrollAmount);
    }
    
}
