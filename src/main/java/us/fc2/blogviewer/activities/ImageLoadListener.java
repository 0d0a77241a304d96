package us.fc2.blogviewer.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import us.fc2.blogviewer.R;

/**
 * Shows the loaded image in the viewer and keeps it for saving.
 */
final class ImageLoadListener implements ImageListener {
	final ImageViewerActivity activity;

	ImageLoadListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResponse(ImageContainer response, boolean isImmediate) {
		// Volley answers at once with no bitmap while the request is still running.
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			activity.bitmap = bitmap;
			activity.photoView.setImageBitmap(bitmap);
			activity.progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, R.string.error_image_load, Toast.LENGTH_SHORT).show();
		activity.progressBar.setVisibility(View.GONE);
	}
}
