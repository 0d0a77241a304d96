/*
 * Menu-item listener for "save image": when the fragment has an image URL, it queues an image
 * request whose success and error callbacks both go to the fragment, creating the fragment's
 * request queue on first use.
 */
package us.fc2.blogviewer.browser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MenuItem;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

final class SaveImageClickListener implements android.view.MenuItem.OnMenuItemClickListener {

	final BrowserFragment fragment;

	SaveImageClickListener(BrowserFragment f) {
		fragment = f;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (fragment.imageUrl != null)
		{
			if (fragment.requestQueue == null) {
				fragment.requestQueue = Volley.newRequestQueue(fragment.getActivity());
			}
			// Maximum width and height 0 ask for the image at full size, without scaling.
			ImageRequest request = new ImageRequest(fragment.imageUrl, fragment, 0, 0, Bitmap.Config.ARGB_8888, fragment);
			fragment.requestQueue.add(request);
		}

		return false;
	}

}
