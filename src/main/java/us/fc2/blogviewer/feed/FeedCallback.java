package us.fc2.blogviewer.feed;

/**
 * フィードの取得結果を受け取るリスナインターフェース
 */
public interface FeedCallback {
	
	/**
	 * フィードの取得に成功した時点で呼ばれます
	 * 
	 * @param response 応答文字列
	 */
	public void onSuccess(String response);
	
	/**
	 * フィードの取得に失敗した時点で呼ばれます
	 * 
	 * @param e 発生した例外
	 */
	public void onError(Exception e);
	
}
