/*
 * Checks the daily automatic download end to end. fireAlarm schedules the alarm and hands its
 * Intent to each receiver that matches it. It then runs the FeedDownloadService a receiver started
 * until the service stops itself, and returns the notification posted with id 0. The stub server
 * runs only inside fireAlarm, and the finally block stops it even when an assertion there fails.
 */
package us.fc2.blogviewer.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.SplashLogoActivity;
import us.fc2.stubs.StubServer;
import us.fc2.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FeedDownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Fires the daily alarm and runs the service that its receiver starts; returns its notification. */
	private Notification fireAlarm(String data) throws Exception {
		StubServer server = server(data);
		try {
			// Daily at 7:00; only the pending alarm's saved Intent is used, so the test never
			// waits for that time.
			FeedAlarm.scheduleDaily(app, "daily", 7, 0);
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			// Delivered as Android would: Robolectric's own delivery leaves out the filters' types.
			Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
			// Each matching receiver class is built by name and called directly, the way the
			// system would deliver the broadcast.
			for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(alarm, 0)) {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, alarm);
			}
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(FeedDownloadService.class.getName(), started.getComponent().getClassName());
			ServiceController<FeedDownloadService> service = Robolectric.buildService(FeedDownloadService.class, started);
			// No flags and start id 1. Waiting for isStoppedBySelf treats stopSelf as the end of
			// the download.
			service.create().startCommand(0, 1);
			await(() -> shadowOf(service.get()).isStoppedBySelf());
		}
		finally {
			server.stop();
		}
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void alarmDownloadsTheChosenGenresAndTellsSo() throws Exception {
		// Only genre 4 is checked, so beta's genre-4 entry must be stored and none of alpha's.
		BlogTopics.feedManager.setChecked(4, true);
		Notification notification = fireAlarm(null);

		assertNotNull(BlogTopics.feedDatabase.getFeedByUrl("http://beta.example/1"));
		assertNull(BlogTopics.feedDatabase.getFeedByUrl("http://alpha.example/1"));
		// last_update must have been stamped within the last minute.
		assertTrue(System.currentTimeMillis() - new AppPreferences(app).preferences.getLong("last_update", 0) < 60000);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "us.fc2.blogviewer.DOWNLOAD_COMPLETED".equals(i.getAction())));

		assertEquals(app.getString(R.string.info_auto_update_complete), shadowOf(notification).getContentTitle());
		// The content text joins the entry title and the blog name with " : ".
		assertEquals("Beta cats : Beta Blog", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashLogoActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void failedDownloadPostsTheError() throws Exception {
		// With src/test/none as the data folder the download fails, and the notification title
		// reports the failed update.
		Notification notification = fireAlarm("src/test/none");
		assertEquals(app.getString(R.string.error_auto_update), shadowOf(notification).getContentTitle());
	}
}
