/*
 * Caches bitmaps by least recent use, with a limit of 10 MiB (10 * 1024 * 1024) counted in bitmap
 * bytes rather than in entries.
 */
package us.fc2.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {

	final LruImageCache cache;

	BitmapLruCache(LruImageCache cache) {
		super(10 * 1024 * 1024);
		this.cache = cache;
	}

	@Override
	protected final int sizeOf(String key, Bitmap value) {
		// Bytes per row times rows: a 100x100 ARGB_8888 bitmap counts 400 * 100 = 40000.
		return value.getRowBytes() * value.getHeight();
	}
}
