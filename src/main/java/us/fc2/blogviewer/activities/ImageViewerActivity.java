/*
 * Shows one image, given as the intent's data URL, in a zoomable PhotoView and lets the user save
 * it to the shared Pictures folder. onCreate starts a Volley image request through an ImageLoader
 * with an LRU cache and hands the result to ImageLoadListener. The save menu item does nothing
 * while bitmap is null. Otherwise it starts ImageSaveTask on a new thread, giving it a Handler
 * made on the UI thread. saveImage writes the file as PNG and asks the media scanner to index it.
 */
package us.fc2.blogviewer.activities;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.net.NetworkUtil;
import us.fc2.util.LruImageCache;

public class ImageViewerActivity extends SherlockFragmentActivity {

	// --------------------------------------------------------- 
	// Member Variable
	// ---------------------------------------------------------
	ProgressBar progressBar;
	PhotoView photoView;
	Bitmap bitmap;
	String imageUrl;

	// --------------------------------------------------------- 
	// Local Variable
	// ---------------------------------------------------------
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);

		imageUrl = getIntent().getDataString();
		// Without a data URL there is nothing to show, so the activity closes before any view
		// setup.
		if (imageUrl == null) {
			finish();
			return;
		}

		setTitle(imageUrl);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		photoView = (PhotoView)findViewById(R.id.image_content);
		requestQueue = BlogTopics.requestQueue;
		imageLoader = new ImageLoader(requestQueue, new LruImageCache());

		if (!NetworkUtil.isConnected(this)) {
			// When offline, the activity finishes and shows a toast; the loader is created but
			// never asked for the image.
			finish();
			Toast.makeText(this, R.string.error_network_not_found, Toast.LENGTH_SHORT).show();
		}
		else {
			imageLoader.get(imageUrl, new ImageLoadListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.image_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_save:
				if (bitmap != null) {
					// The Handler is created here, on the UI thread, so the background save can
					// post back to that thread.
					Handler handler = new Handler();
					new Thread(new ImageSaveTask(this, handler)).start();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// --------------------------------------------------------- 
	// Package Method
	// ---------------------------------------------------------
	// URLの最後の部分をファイル名にする。取れなければ日時から作る
	static String makeFileName(String url) {
		int lastIndexOf = url.lastIndexOf("/");
		return lastIndexOf > 0 ? url.substring(lastIndexOf, url.length()).replace("/", "")
				: new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date()) + ".png";
	}

	// Picturesフォルダに保存してメディアスキャンする
	void saveImage(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			// Both precondition failures raise IOException, so the caller handles them like a
			// write failure.
			throw new IOException("bitmap is null");
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("media is not mounted");
		}

		FileOutputStream stream = null;
		File file;
		try {
			File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			file = new File(directory, fileName);
			stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		finally {
			if (stream != null) {
				stream.close();
			}
		}

		String[] paths = {file.getPath()};
		String[] mimeTypes = {"image/png"};
		// Scanning lets gallery apps see the new file without waiting for a system rescan. No
		// completion callback is passed.
		MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, null);
	}
}
