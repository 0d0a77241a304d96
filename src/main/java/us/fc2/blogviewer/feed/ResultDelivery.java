/*
 * Posted by FeedThread; runs on the handler's thread and passes the result to that thread's
 * listener.
 */
package us.fc2.blogviewer.feed;

final class ResultDelivery implements Runnable {
	final FeedThread	thread;
	final FeedResult	result;

	ResultDelivery(FeedThread thread, FeedResult result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public final void run() {
		thread.listener.onFeedsFetched(result);
	}
}
