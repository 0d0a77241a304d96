/*
 * Positive-button handler for the exclude-blog confirmation, which deletes the chosen except_blog
 * row by _id and then refreshes the owning fragment's list.
 */
package us.fc2.blogviewer.browser;

import android.content.DialogInterface;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.feed.FeedDao;

final class ExcludeDeleteListener implements DialogInterface.OnClickListener {

	final ExcludeBlogListFragment fragment;
	final long rowId;
	
	ExcludeDeleteListener(ExcludeBlogListFragment fragment, long rowId) {
		this.fragment = fragment;
		this.rowId = rowId;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FeedDao feedDao = BlogTopics.feedDatabase;
		// A negative id skips the delete, but the list is still reloaded.
		if (rowId >= 0L) {
			feedDao.database.getWritableDatabase().delete("except_blog", "_id = ?", new String[]{Long.toString(rowId)});
		}
		fragment.reloadList();
	}
	
}
