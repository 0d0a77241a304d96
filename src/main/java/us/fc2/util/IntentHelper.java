/*
 * Starts activities from a given context. shareText sends a text/plain intent through a chooser.
 * openInBrowser and openFeedsInBrowser open a url in the app's own InternalBrowserActivity, and
 * the second also attaches a list of feeds. onBrowserNotFound shows a long toast that names the
 * url.
 */
package us.fc2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.InternalBrowserActivity;
import us.fc2.blogviewer.feed.Feed;

public final class IntentHelper {

	/**
	 * テキストシェアインテントを発行します
	 * 
	 * @param context
	 * @param title
	 * @param url
	 */
	public static void shareText(Context context, String title, String url) {
		if (null != context) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// A null or empty title becomes "No title", both in the extras and in the formatted
			// text.
			if ( null == title || title.length() == 0 ){
				title = "No title";
			}
			
			String uri = null;
			// With no url, the share text points at the R.string.url_google_play string instead.
			if ( null == url || url.length() == 0 ){
				uri = context.getString(R.string.url_google_play);
			}else{
				uri = url;
			}
			String template = context.getString(R.string.templete_share);
			// The template receives the title as its first argument and the url as its second.
			String text = String.format(template, title, uri);
			
			sendIntent.putExtra(Intent.EXTRA_TITLE, title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser is given an empty title.
			context.startActivity(Intent.createChooser(sendIntent, "")); // text/plain
		}
	}

	public static void openInBrowser(Context context, String url) {
		// The context and url must be non-null, because Uri.parse throws NullPointerException on
		// null.
		Intent intent = new Intent(context, InternalBrowserActivity.class); // ブラウザで開くのではなく内部でブラウズ
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * ブラウザで開く
	 * 
	 * @param context
	 * @param url
	 * @param feeds
	 */
	public static void openFeedsInBrowser(Context context, String url, ArrayList<Feed> feeds) {
		if (url != null) {
			Intent intent = new Intent(context, InternalBrowserActivity.class); // ブラウザで開くのではなく内部でブラウズ
			intent.setData(Uri.parse(url));
			// The feeds travel under the key "feeds"; when url is null, no activity is started at
			// all.
			intent.putParcelableArrayListExtra("feeds", feeds);
			context.startActivity(intent);
		}
	}

	/**
	 * 他のブラウザが見つからなかったことを知らせます
	 */
	public static void onBrowserNotFound(Context context, String url) {
		// The url is inserted as a format argument of the error_browser_not_found string.
		String message = context.getString(R.string.error_browser_not_found, url);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
