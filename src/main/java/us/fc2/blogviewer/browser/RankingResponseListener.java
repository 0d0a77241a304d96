/*
 * Parses a successful ranking response into RankingFragment.blogs and shows it. Each item element
 * becomes a map of its url, blogname, blog_id, rank and yesterday_rank children, keyed by tag
 * name. A response that arrives after the fragment has lost its activity is dropped.
 */
package us.fc2.blogviewer.browser;

import android.util.Xml;
import android.widget.Toast;

import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import us.fc2.blogviewer.R;
import us.fc2.util.DebugLog;

final class RankingResponseListener implements Response.Listener<String> {
	final RankingFragment fragment;

	RankingResponseListener(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onResponse(String response) {
		if (fragment.getActivity() == null) {
			DebugLog.trace();
			return;
		}

		try {
			// The list is emptied before parsing so that a new ranking replaces the old one
			// instead of adding to it.
			if (!fragment.blogs.isEmpty()) {
				fragment.blogs.clear();
			}
			String tag;
			Map<String, String> item = null;
			XmlPullParser parser = Xml.newPullParser();
			// The string is encoded back to UTF-8 bytes, and the parser is given that same
			// encoding, so the two agree.
			parser.setInput(
					new ByteArrayInputStream(response.getBytes("UTF-8")),
					"UTF-8");
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if ("item".equals(tag)) {
						item = new HashMap<String, String>();
					} else if ("url".equals(tag)
							|| "blogname".equals(tag)
							|| "blog_id".equals(tag)
							|| "rank".equals(tag)
							|| "yesterday_rank".equals(tag)) {
						// nextText reads the element's text and moves to its end tag, so no
						// END_TAG for these children reaches the switch.
						item.put(tag, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if ("item".equals(tag)) {
						fragment.blogs.add(item);
					}
					break;
				}
				eventType = parser.next();
			}
			fragment.showBlogs();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// The list was cleared above, so it is shown again as it stands, with the error.
			fragment.showBlogs();
			Toast.makeText(fragment.getActivity(), R.string.error_server_error, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// State 0 is set after success, a parse error and an I/O error alike.
		fragment.setViewState(0);
	}
}
