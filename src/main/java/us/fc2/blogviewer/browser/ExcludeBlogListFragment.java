/*
 * Lists the blogs stored in the except_blog table and lets the user remove one after a
 * confirmation dialog. reloadList rebuilds a cursor adapter from the table on each resume, and
 * ExcludeDeleteListener calls it again after a delete so the list matches the current rows.
 */
package us.fc2.blogviewer.browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.util.ConfirmDialogFragment;
import us.fc2.util.DebugLog;

public class ExcludeBlogListFragment extends SherlockListFragment {

	@Override
	public void onResume() {
		super.onResume();
		
	    getActivity().setTitle(R.string.exclude_blogs);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.exclude_blogs);
        
        reloadList();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
				getString(R.string.exclude_blogs),
				getString(R.string.info_delete_exclude_blog)
				);
		// The list id is the row's _id from the cursor, which the listener uses as the delete key.
		fragment.setPositiveButton(android.R.string.ok, new ExcludeDeleteListener(this, id));
		fragment.setNegativeButton(android.R.string.cancel);
		fragment.show(getFragmentManager(), "confirm");
	}
	
	@Override
	public void setEmptyText(CharSequence text) {
		// Ignores the passed text and shows the fixed empty-data message instead.
		super.setEmptyText(getString(R.string.error_data_empty));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends one screen view each time the fragment starts.
		Tracker tracker = ((BlogTopics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("ExcludeBlogListFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	final void reloadList() {
		SQLiteDatabase db = BlogTopics.feedDatabase.database.getReadableDatabase();
		DebugLog.init();
		// SimpleCursorAdapter requires an _id column in the cursor, so this table must provide one
		// for the adapter to work.
		Cursor c = db.rawQuery("SELECT * FROM except_blog", null);
		
		String[] from = new String[] { "blog_name", "blog_id" };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, c, from, to, 0);
		// The cursor of the adapter being replaced is closed.
		if (getListAdapter() != null) {
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		}
		setListAdapter(adapter);
	}
	
}
