/*
 * Drives the app under Robolectric the way a user launch would. It resolves the launcher activity
 * from the package manager, lets the splash delay pass, and starts whatever activity the splash
 * started. It then waits for the entry grid to fill and prints the title, the drawer entries, and
 * each entry's genre, title and author to standard output.
 */
package us.fc2.blogviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import us.fc2.stubs.StubServer;

/**
 * Starts the app as Android would, against the stand-in server, and prints what the screen shows.
 * Run by stubs/start.sh; not one of the tests (surefire's default patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	@Test
	public void run() throws Exception {
		// The data directory comes from the stub.data system property, defaulting to stubs/data.
		StubServer server = new StubServer(new File(System.getProperty("stub.data", "stubs/data")), 0);
		server.useAsProxy();
		try {
			// The launcher activity, as the manifest names it.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Takes the first activity that answers the launcher intent; get(0) throws if none
			// does.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			Class<?> launcherClass = Class.forName(info.activityInfo.name);
			android.app.Activity splash = Robolectric.buildActivity(launcherClass.asSubclass(android.app.Activity.class), launcher).setup().get();
			// Two seconds on the main looper's clock pass the splash's one-second delay, so its
			// run has started the next activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(splash).getNextStartedActivity();
			android.app.Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(android.app.Activity.class), next).setup().get();

			GridView grid = (GridView) main.findViewById(R.id.list_feed);
			// Polls at most 500 times, idling the looper and sleeping 20 ms each time, until the
			// grid has entries. If none arrive in time, it goes on and prints a count of 0.
			for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().isEmpty()); ++i) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			System.out.println("Title: " + main.getTitle());
			ListView menu = (ListView) main.findViewById(R.id.list_menu);
			System.out.println("Drawer:");
			for (int i = 0; i < menu.getAdapter().getCount(); ++i) {
				// A null convertView makes the adapter build a fresh row for each position.
				View row = menu.getAdapter().getView(i, null, menu);
				System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText());
			}
			int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
			System.out.println("Entries (" + count + "):");
			for (int i = 0; i < count; ++i) {
				View row = grid.getAdapter().getView(i, null, grid);
				System.out.println("  [" + ((TextView) row.findViewById(R.id.text_genre)).getText() + "] "
						+ ((TextView) row.findViewById(R.id.text_title)).getText() + " - "
						+ ((TextView) row.findViewById(R.id.text_author)).getText());
			}
		}
		finally {
			// Stops the server even when a step above throws.
			server.stop();
		}
	}
}
