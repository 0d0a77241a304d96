/*
 * Schedules and cancels a repeating daily broadcast that asks for a feed download of one content
 * type. Both methods build an intent with the same action and MIME type, so cancelSchedule matches
 * the alarm that scheduleDaily set, and each intent_type gets its own alarm. The first firing is
 * offset by up to 30 seconds.
 */
package us.fc2.blogviewer.feed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import us.fc2.util.DebugLog;

public final class FeedAlarm {
	/**
	 * 毎日指定時刻にフィード取得のブロードキャストを送るアラームを設定します。
	 * Extras に "show_notification" Boolean属性を付けます。
	 */
	public static void scheduleDaily(final Context context, final String intent_type, final int hour, final int minute) {
		DebugLog.log();
		Intent intent = new Intent("us.fc2.blogviewer.ACTION_FEED_DOWNLOAD");
		intent.putExtra("show_notification", true);
		intent.setType("text/" + intent_type);

		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// 次回の実行時刻を算出
		Calendar cal = Calendar.getInstance();
		final int curHour = cal.get(Calendar.HOUR_OF_DAY);
		final int curMinute = cal.get(Calendar.MINUTE);
		// Roll to tomorrow when the target time is now or already past: at 14:30 with hour 9,
		// minute 0, the next run is tomorrow at 09:00, and at exactly 09:00 it is also tomorrow.
		if(hour < curHour || (hour == curHour && minute <= curMinute)) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		/*
		 * 30 秒以内のランダムをつける
		 */
		final long next = (long) (cal.getTimeInMillis() + Math.random() * 30000.0);

		DebugLog.log();
		DebugLog.log();

		// RTC fires by wall-clock time without waking the device, then repeats every day.
		alarm.setRepeating(AlarmManager.RTC, next, AlarmManager.INTERVAL_DAY, pending);
	}

	// 毎日の更新を止める
	public static void cancelSchedule(final Context context, final String intent_type) {
		DebugLog.log();
		Intent intent = new Intent("us.fc2.blogviewer.ACTION_FEED_DOWNLOAD");
		intent.putExtra("show_notification", true);
		intent.setType("text/" + intent_type);

		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// 前のアラームをキャンセル
		am.cancel(pending);
	}
}
