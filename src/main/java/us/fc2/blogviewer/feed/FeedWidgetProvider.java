/*
 * Draws a home screen widget that shows one feed at a time, taken from the newest 50 feeds of the
 * checked genres, with a thumbnail, author and title. The static thumbnailIndex picks the feed and
 * is shared by every widget instance. CLICK_FORWARD advances it and DOWNLOAD_COMPLETED reloads the
 * list, both in onReceive, which then runs onUpdate for all widget IDs. When the database is empty
 * or the last update is more than 30 minutes old, onUpdate requests a download instead of drawing.
 * The DOWNLOAD_COMPLETED broadcast sent after saving then brings control back here.
 */
package us.fc2.blogviewer.feed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.util.DebugLog;

/**
 * ホーム画面に表示する部品
 */
public class FeedWidgetProvider extends AppWidgetProvider {

	/** デフォルトのthumbnail */
	private static int[] defaultThumbnails = new int[] {
		R.drawable.default_thumbnail_1,
		R.drawable.default_thumbnail_2,
		R.drawable.default_thumbnail_3,
		R.drawable.default_thumbnail_4,
		R.drawable.default_thumbnail_5,
		R.drawable.default_thumbnail_6,
		R.drawable.default_thumbnail_7,
		R.drawable.default_thumbnail_8,
		R.drawable.default_thumbnail_9,
		R.drawable.default_thumbnail_10,
		R.drawable.default_thumbnail_11,
		R.drawable.default_thumbnail_12,
		R.drawable.default_thumbnail_13,
		R.drawable.default_thumbnail_14,
		R.drawable.default_thumbnail_15,
		R.drawable.default_thumbnail_16,
		R.drawable.default_thumbnail_17,
		R.drawable.default_thumbnail_18,
		R.drawable.default_thumbnail_19,
		R.drawable.default_thumbnail_20
	};
	
	/**
	 * Static, so the position persists between broadcasts within the process; it also selects the
	 * fallback thumbnail.
	 */
	private static int thumbnailIndex = 0;
	
	private List<Feed> feeds;
	
	private int[] genreIds;
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// フィードデータを取得
		feeds = BlogTopics.feedDatabase.searchFeeds(null, 50, BlogTopics.feedManager.getCheckedGenreIds(), false, 0);
		
		// An empty database sends ACTION_FEED_DOWNLOAD with no extras, so FeedDownloadReceiver
		// starts a 20-entry download; the widgets stay as they are until it finishes.
		if (feeds == null || feeds.size() == 0) {
			// フィードデータが取得できなかった場合はダウンロードを要求
			Intent intent = new Intent("us.fc2.blogviewer.ACTION_FEED_DOWNLOAD");
			context.sendBroadcast(intent);
			return;
		}
		
		// 前回更新日時を取得
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final long last_update_time = pref.getLong(context.getString(R.string.pref_key_last_update), 0L);
		
		boolean isExpired = false;
		
		// 前回更新日時が30分以上前かどうかを判定
		final long aThirtyMinute = 60 * 30 * 1000;
		// 60 * 30 * 1000 is 1,800,000 ms. A last update 31 minutes ago gives a duration of
		// 1,860,000 ms and counts as expired. A stored 0 means no download has been saved yet.
		long duration = System.currentTimeMillis() - last_update_time;
		
		if (aThirtyMinute < duration || last_update_time == 0) {
			// 30分以上前 or 前回の更新日時が0の場合
			isExpired = true;
		}
		
		if (isExpired) {
			// ダウンロードを要求
			Intent intent = new Intent("us.fc2.blogviewer.ACTION_FEED_DOWNLOAD");
			context.sendBroadcast(intent);
			return;
		}
		
		// Every widget ID gets the same feed, the one at thumbnailIndex.
		final int N = appWidgetIds.length;
		
		DebugLog.debug();
		
		for (int i=0; i<N; i++) {
			Feed feed = feeds.get(thumbnailIndex);
			RemoteViews remoteViews = buildRemoteViews(context, appWidgetIds[i], feed);
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.debug();
		
		String action = intent.getAction();
		
		DebugLog.debug();
		
		// Other actions, including the standard widget update, fall through to super.onReceive,
		// which calls onUpdate for APPWIDGET_UPDATE.
		if (action.equals("us.fc2.blogviewer.CLICK_FORWARD") ||
				action.equals("us.fc2.blogviewer.DOWNLOAD_COMPLETED")) {
			
			if (feeds != null && feeds.isEmpty() == false) {
				feeds.clear();
			}
			
			// ジャンルIDを取得
			genreIds = BlogTopics.feedManager.getCheckedGenreIds();
			
			// Like onUpdate, this reload is filtered by the current genre IDs.
			feeds = BlogTopics.feedDatabase.searchFeeds(null, 50, genreIds, false, 0);
			
			if (action.equals("us.fc2.blogviewer.CLICK_FORWARD")) {
				// 「次を表示」ボタンが押された場合
				thumbnailIndex++;
			}
			
			// Wraps to the first feed once the index passes the end: with 50 feeds, a click at
			// index 49 makes it 50, which resets to 0. A shorter reloaded list also resets an
			// index that is now out of range.
			if (feeds.size() <= thumbnailIndex) {
				thumbnailIndex = 0;
			}
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context, FeedWidgetProvider.class);
			int[] ids = appWidgetManager.getAppWidgetIds(widget);
			// onUpdate loads the feeds again itself, and it may request a download instead of
			// drawing.
			onUpdate(context, appWidgetManager, ids);
		}
		
		super.onReceive(context, intent);
	}
	
	/**
	 * リモートビューを構築します
	 */
	private static RemoteViews buildRemoteViews(Context context, int appWidgetId, Feed feed) {
		
		DebugLog.debug();
		
		Bitmap thumbnail = null;
		// The thumbnail is looked up in Volley's disk cache, in a volley folder under the app
		// cache directory, keyed by the image URL. A cache miss or a null URL falls back to a
		// bundled drawable.
		String url = feed.thumbnailUrl;
		
		if (url != null) {
			// キャッシュを持っているかどうかを確認
			File cache_dir = new File(context.getCacheDir(), "volley");
			Cache cache = new DiskBasedCache(cache_dir);
			cache.initialize();
			
			Cache.Entry entry = cache.get(url);
			
			if (entry != null) {
				// キャッシュを持っている場合
				thumbnail = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
			}
		}
		
		if (thumbnail == null) {
			// キャッシュを持っていない場合
			
			int index = thumbnailIndex;
			// Brings the index into the 20 default drawables by repeated subtraction, so index 45
			// becomes 25 and then 5.
			while (defaultThumbnails.length <= index) {
				index = index - defaultThumbnails.length;
			}
			
			thumbnail = BitmapFactory.decodeResource(context.getResources(),
					defaultThumbnails[index]);
		}
		
		// サムネイルボタンクリック時の処理をセット
		Intent clickIntent = new Intent(context, BaseActivity.class);
		// Tapping the thumbnail opens BaseActivity with the feed URL as the intent data.
		clickIntent.setData(Uri.parse(feed.url));
		PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
		
		// リモートビューを作成
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		remoteViews.setOnClickPendingIntent(R.id.image_thumbnail, clickPendingIntent);
		remoteViews.setImageViewBitmap(R.id.image_thumbnail, thumbnail);
		remoteViews.setTextViewText(R.id.text_author, feed.author);
		remoteViews.setTextViewText(R.id.text_title, feed.title);
		
		// 「次を表示」ボタンクリック時の処理をセット
		Intent forwardIntent = new Intent(context, FeedWidgetProvider.class);
		// The caption click is sent back to this provider as CLICK_FORWARD, which onReceive
		// handles by moving to the next feed.
		forwardIntent.setAction("us.fc2.blogviewer.CLICK_FORWARD");
		forwardIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// PendingIntent.getBroadcast()はすべてのAppWidgetで同じPendingIntentを返すので、
		// 識別できるようにUriを加える
		forwardIntent.setData(Uri.parse(forwardIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent forwardPendingIntent =
				PendingIntent.getBroadcast(context, 0, forwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		remoteViews.setOnClickPendingIntent(R.id.container_caption, forwardPendingIntent);
		
		return remoteViews;
	}
	
}
