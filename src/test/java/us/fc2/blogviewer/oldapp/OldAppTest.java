/*
 * Checks the offer to remove the older viewer app. When that package is installed, the main
 * activity shows a delete dialog and then a confirmation. Accepting both starts the system
 * uninstall for that package. Without the package, no such dialog fragment is added.
 */
package us.fc2.blogviewer.oldapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.clickPositive;
import static us.fc2.blogviewer.Fixtures.mainWithoutFetch;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.fc2.blogviewer.activities.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class OldAppTest {
	@Test
	public void installedOldViewerIsOfferedForRemoval() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.fc2.fc2blog.viewer";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// A bare PackageInfo under the old viewer's package name is enough for the activity to
		// find it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		BaseActivity activity = mainWithoutFetch();
		// The two dialogs are found by their fragment tags and must be accepted in this order.
		clickPositive(activity, "delete old app");
		clickPositive(activity, "confirm delete old app");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.fc2.fc2blog.viewer", intent.getDataString());
	}

	@Test
	public void withoutTheOldViewerNothingIsOffered() {
		BaseActivity activity = mainWithoutFetch();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("delete old app"));
	}
}
