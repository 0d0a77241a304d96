package us.fc2.util;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import us.fc2.blogviewer.R;

/**
 * Shows a thumbnail with a fade-in, falling back to the no-image drawable when loading fails; a
 * view reused for another url is left alone.
 */
public final class ThumbnailImageListener implements ImageListener {

	private ImageView imageView;
	private int defaultImageResId;
	private int errorImageResId;
	private Context context;
	private String url;
	private int fadeInAnimId;

	public ThumbnailImageListener(Context context, ImageView imageView, String url) {
		this.imageView = imageView;

		defaultImageResId = R.drawable.thumbnail_noimage;
		errorImageResId = R.drawable.thumbnail_noimage;
		this.context = context;

		this.url = url;

		fadeInAnimId = android.R.anim.fade_in;

		// The tag records which url this view now waits for, so a late response can be told apart.
		this.imageView.setTag(this.url);
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// 0 would mean no error image; a view reused for another url keeps its image.
		if (this.errorImageResId != 0 && url.equals(imageView.getTag())) {
			imageView.setImageResource(errorImageResId);
		}
	}

	@Override
	public final void onResponse(ImageContainer response, boolean isImmediate) {

		// A null bitmap shows the placeholder until the real image arrives.
		if (response.getBitmap() != null) {
			// ビューが別のURLに再利用されていなければ画像を表示する
			// Otherwise the view now belongs to another url, so this bitmap is dropped.
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(response.getBitmap());
				imageView.startAnimation(AnimationUtils.loadAnimation(context, fadeInAnimId));
			}

		} else if (defaultImageResId != 0) {
			imageView.setImageResource(defaultImageResId);
		}
	}
}
