/*
 * Runs a feed download on a FeedThread. When the thread reports back through onFeedsFetched, the
 * service saves the entries, records the update time and broadcasts DOWNLOAD_COMPLETED, which
 * FeedWidgetProvider reacts to. The showNotification field carries the flag from onStartCommand to
 * the callback, where a notification reports either success with the newest unaccessed feed or
 * failure. The service stops itself after every result, empty or not.
 */
package us.fc2.blogviewer.feed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.Map;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.SplashLogoActivity;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;

/**
 * フィードをダウンロードするサービス
 */
public class FeedDownloadService extends Service implements FeedListener {

	/**
	 * Set on each start command and read when the thread's result arrives, so a later start
	 * overwrites the value for any download still running.
	 */
	private boolean showNotification = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through startService.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			// フィードデータのダウンロード要求の場合
			int size = intent.getIntExtra("size", 200);
			showNotification = intent.getBooleanExtra("show_notification", false);
			
			// ジャンルIDを取得
			int[] genre_ids = BlogTopics.feedManager.getCheckedGenreIds();
			
			FeedThread feedThread = new FeedThread(this);
			
			feedThread.numEntries = size;
			
			// A null result from getCheckedGenreIds leaves the thread's genreIds as FeedThread set
			// them.
			if (genre_ids != null) {
				feedThread.genreIds = genre_ids;
			}
			
			feedThread.start();
			
			return super.onStartCommand(intent, flags, startId);
			
		} else {
			// インテントがない場合
			return 0;
		}
	}
	
	@Override
	public final void onFeedsFetched(FeedResult result) {
		// フィードのダウンロードが完了した場合
		List<Map<String, String>> entries = result.entries;
		
		// A null or empty list is treated as a failed download: nothing is saved and no completion
		// broadcast is sent.
		if (entries != null && entries.size() > 0) {
			DebugLog.debug();
			
			// 前回更新日時を保存
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = preferences.edit();
			// FeedWidgetProvider reads this preference key to decide whether its data is older
			// than 30 minutes.
			editor.putLong(getString(R.string.pref_key_last_update),
					System.currentTimeMillis());
			editor.commit();
			
			// フィードをDBに保存
			final FeedDao feedDatabase = BlogTopics.feedDatabase;
			feedDatabase.saveFeeds(result.entries);
			
			// 保存日時を更新
			(new AppPreferences(this)).setLastUpdate(System.currentTimeMillis());
			
			// 更新完了ブロードキャストを送出
			Intent broadcast = new Intent("us.fc2.blogviewer.DOWNLOAD_COMPLETED");
			sendBroadcast(broadcast);
			
			if (showNotification) {
				// Notificationを表示
				List<Feed> feeds = feedDatabase.searchFeeds(null, 1, BlogTopics.feedManager.getCheckedGenreIds(), true, 0);
				Feed feed = feeds.get(0);
				
				DebugLog.debug();
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.info_auto_update_complete))
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true);
				
				// ブログの投稿内容
				String extend = feed.body;
				if (extend != null && extend.length() > 0) {
					// 投稿内容がある場合
					builder.setStyle(new NotificationCompat.BigTextStyle().bigText(extend));
				} else {
					// 投稿内容ない場合
					String text = feed.title + " : " + feed.author;
					builder.setContentText(text);
				}
				
				// ペンディングインテントを設定
				Intent intent = new Intent(this, SplashLogoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				builder.setContentIntent(
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				
				// Notificationを表示
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Both branches use notification ID 0, so each result replaces the previous
				// notification.
				notificationManager.notify(0, builder.build());
			}
			
		} else {
			// フィードを取得できなかった場合
			if (showNotification) {
				// Notificationを表示
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.error_auto_update))
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true);
				
				// ペンディングインテントを設定
				Intent intent = new Intent(this, SplashLogoActivity.class);
				builder.setContentIntent(
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				
				// Notificationを表示
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, builder.build());
			}
		}
		
		// Reached on both success and failure, ending the service once the result is handled.
		stopSelf();
	}

}
