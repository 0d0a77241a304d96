/*
 * Gives Volley's ImageCache an in-memory store of bitmaps keyed by the url string Volley passes
 * in. The store is a BitmapLruCache, so it is capped at 10 MiB of bitmap bytes. Nothing is written
 * to disk, and the cache is lost together with the instance.
 */
package us.fc2.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

// LRU image cache

public final class LruImageCache implements ImageCache {

	private LruCache<String, Bitmap> cache;

	public LruImageCache() {
		cache = new BitmapLruCache(this);
	}

	@Override
	public final Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
