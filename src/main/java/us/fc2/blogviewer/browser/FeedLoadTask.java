/*
 * Runs the feed database query for a FeedListFragment on a worker thread and stores up to 200 rows
 * in the fragment's feeds field. It then posts a FeedListUpdater to the fragment's handler to show
 * them.
 */
package us.fc2.blogviewer.browser;

import us.fc2.blogviewer.BlogTopics;

/**
 * 新着エントリー情報取得タスク
 *
 */
final class FeedLoadTask implements Runnable {
	final String searchWord;
	final FeedListFragment owner;
	
    FeedLoadTask(FeedListFragment owner, String searchWord) {
    	this.owner = owner;
    	this.searchWord = searchWord;
    }

	@Override
	public final void run() {
		owner.feeds = BlogTopics.feedDatabase.searchFeeds(
				searchWord, 200, owner.topicIds, owner.showReadPosts, owner.filterType);
		owner.handler.post(new FeedListUpdater(this));
	}

}
