package us.fc2.blogviewer.feed;

/**
 * リスナーのコンテナ
 */
public final class FeedListenerHolder {
	
	/** フィード取得のコールバック */
	public FeedCallback listener = null;
	
}
