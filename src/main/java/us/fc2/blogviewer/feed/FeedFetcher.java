/*
 * Builds a request URL for either one blog's recent entries or the featured entries, downloads the
 * XML reply and flattens it into a FeedResult. The caller sets the package-visible fields before
 * calling fetch. Each item element becomes a map from child tag name to text, and the num element
 * sets the total. Network, HTTP status and XML errors are stored in the result rather than thrown.
 */
package us.fc2.blogviewer.feed;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import us.fc2.util.DebugLog;

public final class FeedFetcher {
	String url;
	String blogId;
	int numEntries;
	int startOffset;
	int[] genreIds;
	boolean withBody;
	boolean withExtend;
	private int feedType;

	public FeedFetcher(final int feedType) {
		this.startOffset = 0;
		// By default up to 100 entries from the start; a value of 0 or less later leaves out the
		// num parameter.
		this.numEntries = 100;
		this.feedType = feedType;
	}

	public final FeedResult fetch() {
		HttpURLConnection con = null;
		InputStream is;
		FeedResult result = new FeedResult(feedType);
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http")
		.authority("blog.fc2.com");
		// A blog id selects that blog's recent entries; without one the featured entries endpoint
		// is used.
		if(blogId != null) {
			builder.appendEncodedPath("api/get_blog_recent_entries.php");
			builder.appendQueryParameter("id", blogId);
		} else {
			builder.appendEncodedPath("api/featured_entries.php");
		}
		if(url != null) {
			builder.appendQueryParameter("url", url);
		}
		if(numEntries > 0) {
			builder.appendQueryParameter("num", Integer.toString(numEntries));
		}
		if(startOffset > 0) {
			builder.appendQueryParameter("start", Integer.toString(startOffset));
		}
		if(withBody) {
			builder.appendQueryParameter("body", "on");
		}
		if(withExtend) {
			builder.appendQueryParameter("extend", "on");
		}
		if(genreIds != null) {
			// Genre ids become a comma list with the trailing comma cut. For {3, 7} this gives
			// genre=3,7 and range=0-100, since 200 / 2 is 100. With 50 genres, 200 / 50 is 4,
			// which is raised to the minimum of 5. An empty array adds neither parameter.
			final StringBuilder csvBuilder = new StringBuilder();
			for(final int id : genreIds) {
				csvBuilder.append(id).append(",");
			}
			final int len = csvBuilder.length();
			if(len > 0) {
				builder.appendQueryParameter("genre", csvBuilder.substring(0, len - 1));
				builder.appendQueryParameter("range", "0-" + Math.max(5, 200 / genreIds.length));	// 各ジャンル最低5件
			}
		}
		String strurl = builder.build().toString();
		DebugLog.log();
		try {
			// The inner finally disconnects before the outer catches run, so the connection is
			// also closed on HTTP status and XML errors.
			try {
				con = (HttpURLConnection) 
					(new URL(strurl)).openConnection();
				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(false);
				con.setRequestProperty("User-Agent", "FC2_Blog_Topics/Android");
				con.setRequestProperty("Content-Type", "application/json");

				int respCode = con.getResponseCode();
				// Only 200 and 201 count as success; any other code becomes a FeedRequestException
				// with the message, URL and code.
				if(respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_CREATED) {
					throw new FeedRequestException(con.getResponseMessage() + " : " + strurl, respCode);
				}

				is = con.getInputStream();

				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(is, "UTF-8");

				Map<String, String> entry = null;
				int eventType = xpp.next();

				String tag;
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
					case XmlPullParser.START_TAG:
						tag = xpp.getName();
						// An item start opens a new map; until the first item, other tags are
						// skipped because entry is still null.
						if(tag.equals("item")) {
							entry = new HashMap<String, String>();
						} else if(tag.equals("num")) {
							String num_str = xpp.nextText();
							// An empty count is read as -1, so total is -1 when the server sends
							// no number.
							if(num_str == null || num_str.length() == 0) {
								num_str = "-1";
							}
							result.total = Integer.parseInt(num_str);
						} else if(tag.equals("thumbnail")) {
							// thumbnail は読み飛ばす
						} else if(entry != null) {
							String text = xpp.nextText();
							if(text == null) {
								text = "";
							}
							entry.put(tag, text);
						}
						break;
					case XmlPullParser.END_TAG:
						if(xpp.getName().equals("item")) {
							result.entries.add(entry);
						}
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			} catch(IOException e) {
				e.printStackTrace();
				result.error = e;
			} finally {
				if(con != null) {
					con.disconnect();
				}
			}
		} catch(FeedRequestException e) {
			e.printStackTrace();
			result.error = e;
		} catch(XmlPullParserException e) {
			e.printStackTrace();
			result.error = e;
		}
		return result;
	}
}
