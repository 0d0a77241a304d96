package us.fc2.blogviewer.activities;

import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;

import us.fc2.blogviewer.R;

/**
 * Saves the viewer's image on a worker thread, then runs again through the handler to tell the
 * result on the UI thread.
 */
final class ImageSaveTask implements Runnable {
	final ImageViewerActivity activity;
	final Handler handler;
	/** Set once the save has run; the second run shows it. */
	private String message;

	ImageSaveTask(ImageViewerActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			return;
		}
		String fileName = ImageViewerActivity.makeFileName(activity.imageUrl);
		try {
			activity.saveImage(fileName, activity.bitmap);
			message = activity.getString(R.string.info_image_saved, fileName);
		}
		catch (IOException e) {
			message = activity.getString(R.string.error_image_save);
		}
		handler.post(this);
	}
}
