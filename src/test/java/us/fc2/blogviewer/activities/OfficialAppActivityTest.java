/*
 * Tests the official app list screen against the stub server. open(data) starts the server with an
 * optional data folder and builds the activity, and data() writes apps.json and unreachable.txt
 * into a temporary folder to pass to it. Every test must call open, because stopServer stops the
 * server after each test.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import us.fc2.blog.apps.OfficialAppUtils;
import us.fc2.blogviewer.R;
import us.fc2.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfficialAppActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private OfficialAppActivity activity;
	private ListView list;

	@After
	public void stopServer() {
		server.stop();
	}

	private void open(String data) throws Exception {
		server = server(data);
		activity = Robolectric.buildActivity(OfficialAppActivity.class).setup().visible().get();
		list = (ListView) activity.findViewById(android.R.id.list);
	}

	/** A data folder with the given apps and unreachable addresses. */
	private String data(String apps, String unreachable) throws Exception {
		Files.write(new File(folder.getRoot(), "apps.json").toPath(), apps.getBytes("UTF-8"));
		Files.write(new File(folder.getRoot(), "unreachable.txt").toPath(), unreachable.getBytes("UTF-8"));
		return folder.getRoot().getPath();
	}

	@Test
	public void appsShowAndATapUpdatesOrOpensTheStore() throws Exception {
		// A package installed at version 3 makes its row an update offer rather than a store link.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "us.fc2.oldone";
		installed.versionCode = 3;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

		open(null);
		await(() -> list.getCount() == 2);
		// idle() lets the list lay out its child rows before getChildAt reads their titles.
		idle();
		assertEquals("Old One Ver.5.0", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("New One Ver.2.0", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent update = shadowOf(activity).getNextStartedActivity();
		// Tapping the installed app sends the update action with its package name. Tapping the app
		// that is not installed opens a store URL whose referrer parameter is URL-encoded, with
		// utm_source set to this app's package.
		assertEquals("us.fc2.app.action.UPDATE", update.getAction());
		assertEquals("us.fc2.oldone", update.getStringExtra("packageName"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.example/new?referrer=utm_source%3Dus.fc2.blogviewer%26"));
	}

	@Test
	public void failedFirstAddressFallsBackToTheSecond() throws Exception {
		String apps = new String(Files.readAllBytes(new File("src/test/data/apps.json").toPath()), "UTF-8");
		// The first API address, getApiUri(false), is written as unreachable, so two rows arriving
		// shows the screen fell back to the second address.
		open(data(apps, OfficialAppUtils.getApiUri(false).toString()));
		await(() -> list.getCount() == 2);
	}

	@Test
	public void emptyListShowsTheMessage() throws Exception {
		// An empty JSON array brings up the empty-list toast, and the activity stays open.
		open(data("[]", ""));
		await(() -> activity.getString(R.string.error_app_list_empty).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
