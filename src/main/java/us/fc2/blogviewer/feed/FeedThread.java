/*
 * Runs one feed fetch off the calling thread and reports the result back on the thread that built
 * it. Callers set the public fields before start, and run copies them into a FeedFetcher.
 */
package us.fc2.blogviewer.feed;

import android.os.Handler;

public final class FeedThread extends Thread {
	public int numEntries;
	public int startOffset;
	public int[] genreIds;
	FeedListener listener;
	private String blogId;
	private Handler handler;
	private boolean withBody;
	private boolean withExtend;
	private int feedType;
	private String url;

	public FeedThread(FeedListener listener, String blogId) {
		super();
		// Handler() binds to the constructing thread's looper, so the object must be built on a
		// looper thread such as the UI thread.
		this.handler = new Handler();
		this.feedType = 0;
		this.listener = listener;
		this.blogId = blogId;
	}
	
	public FeedThread(FeedListener listener) {
		super();
		this.handler = new Handler();
		this.feedType = 0;
		this.listener = listener;
	}

	public final void run() {
		FeedFetcher fetcher = new FeedFetcher(feedType);
		fetcher.withBody = withBody;
		fetcher.withExtend = withExtend;
		fetcher.url = url;
		fetcher.blogId = blogId;
		fetcher.numEntries = numEntries;
		fetcher.startOffset = startOffset;
		fetcher.genreIds = genreIds;
		FeedResult result = fetcher.fetch();
		if(listener != null) {
			result.feedType = this.feedType;

			handler.post(new ResultDelivery(this, result));
		}
	}
}
