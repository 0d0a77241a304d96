/*
 * Holds one fetch outcome: the reported total, the entries as tag-to-text maps, the feed type and
 * any caught error.
 */
package us.fc2.blogviewer.feed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedResult {
	public int	total;
	public List<Map<String, String>> entries;
	int	feedType;
	public Exception	error;

	public FeedResult(int type) {
		feedType = type;
		error = null;
		entries = new ArrayList<Map<String, String>>();
	}
}
