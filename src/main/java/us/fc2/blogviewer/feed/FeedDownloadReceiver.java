/*
 * Turns an ACTION_FEED_DOWNLOAD broadcast into a start of FeedDownloadService, passing on the size
 * and show_notification extras.
 */
package us.fc2.blogviewer.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import us.fc2.util.DebugLog;

/**
 * フィードのダウンロードを開始するブロードキャストレシーバ
 */
public class FeedDownloadReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null || intent == null) return;

        DebugLog.debug();

        String action = intent.getAction();
        if(action != null && action.equals("us.fc2.blogviewer.ACTION_FEED_DOWNLOAD")) {
            Intent service = new Intent(context, FeedDownloadService.class);

            // Both extras are always put on the service intent, so a broadcast without them starts
            // a download of 20 entries with no notification, not the service's own default of 200.
            int size = intent.getIntExtra("size", 20);
            boolean showNotification = intent.getBooleanExtra("show_notification", false);

            service.putExtra("size", size);
            service.putExtra("show_notification", showNotification);

            context.startService(service);
        }
    }

}
