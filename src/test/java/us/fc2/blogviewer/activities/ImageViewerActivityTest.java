/*
 * Checks the image viewer activity opened with a view intent for a PNG address. One test has the
 * stub server supply the image, saves it through the menu and decodes the written file. The other
 * removes the active network and expects the viewer to finish with a toast.
 */
package us.fc2.blogviewer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import us.fc2.blogviewer.R;
import us.fc2.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
	private static final Intent IMAGE = new Intent(Intent.ACTION_VIEW, Uri.parse("http://img.example/img/t.png"));

	@Test
	public void loadsTheImageAndSavesItToPictures() throws Exception {
		StubServer server = server(null);
		try {
			// The public Pictures folder is created and storage is reported as mounted before the
			// viewer is built, so the later save has an existing, mounted target.
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			pictures.mkdirs();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, IMAGE).setup().get();
			await(() -> viewer.bitmap != null);
			assertEquals(View.GONE, viewer.progressBar.getVisibility());

			menuItem(viewer, R.id.menu_save);
			// The expected toast is the saved-image message formatted with "t.png", the last
			// segment of the IMAGE address.
			await(() -> viewer.getString(R.string.info_image_saved, "t.png").equals(ShadowToast.getTextOfLatestToast()));
			assertNotNull(BitmapFactory.decodeFile(new File(pictures, "t.png").getPath()));
		}
		finally {
			// The server is stopped in finally so a failed assertion does not leave it running
			// into the next test.
			server.stop();
		}
	}

	@Test
	public void closesWithAToastWhenOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info makes the device look offline to the activity.
		shadowOf(manager).setActiveNetworkInfo(null);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, IMAGE).setup().get();
		assertTrue(viewer.isFinishing());
		assertEquals(viewer.getString(R.string.error_network_not_found), ShadowToast.getTextOfLatestToast());
	}
}
