package us.fc2.blogviewer.feed;

/**
 * フィードをDLした結果のリスナーです
 * 
 */
public interface FeedListener {
	
	/**
	 * フィードをDLした結果を返します
	 * 
	 * 取得結果はフィード情報のリストを保持している
	 * 
	 * @param result
	 */
	public void onFeedsFetched(FeedResult result);
	
} // interface FeedListener
