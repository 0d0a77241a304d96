/*
 * Runs on the fragment's handler after a FeedLoadTask and turns the loaded feeds into the grid
 * contents and the activity title.
 */
package us.fc2.blogviewer.browser;

import android.support.v4.app.FragmentActivity;

import us.fc2.blogviewer.R;
import us.fc2.util.DebugLog;

/**
 * 新着エントリー一覧ビューの更新処理のマルチスレッド化用クラス
 *
 */
final class FeedListUpdater implements Runnable {
	final FeedLoadTask loadTask;
	
	FeedListUpdater(FeedLoadTask task) {
		this.loadTask = task; 
	}

	@Override
	public final void run() {
		FragmentActivity activity = loadTask.owner.getActivity();
		// The fragment may have been detached while the query ran; without an activity, the result
		// is dropped.
		if (activity == null) {
			DebugLog.logError();
			return;
		}

		// A null or empty result shows the empty-text view; otherwise rows are appended to the
		// adapter that loadFeeds cleared.
		if (loadTask.owner.feeds == null || loadTask.owner.feeds.isEmpty()) {
			loadTask.owner.setViewState(R.id.text_empty);
		} else {
			loadTask.owner.adapter.addFeeds(loadTask.owner.feeds);
			loadTask.owner.adapter.notifyDataSetChanged();
			loadTask.owner.setViewState(R.id.list_feed);
		}

		String title = null;
		// Example: a search word of "cat" is formatted into filter_title, while null or an empty
		// string gives the plain entry list title.
		if (loadTask.searchWord != null && loadTask.searchWord.length() > 0) {
			String format = loadTask.owner.getString(R.string.filter_title);
			title = String.format(format, loadTask.searchWord);
		} else {
			title = loadTask.owner.getString(R.string.entry_list);
		}
		activity.setTitle(title);
	}

}
