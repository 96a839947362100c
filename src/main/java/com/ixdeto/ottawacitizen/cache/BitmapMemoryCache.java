package com.ixdeto.ottawacitizen.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The process-wide in-memory bitmap cache: every create() returns the same instance, so a bitmap
 * decoded for one view is found by all others. The least recently used bitmaps go first once an
 * eighth of the heap is taken.
 */
public class BitmapMemoryCache implements BitmapCache {

	/**
	 * Bytes. For example, a 64 MB heap gives an 8 MB cache. The int cast holds for heaps under 16
	 * GB.
	 */
	private static final BitmapMemoryCache _instance = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));

	private final LruCache<String, Bitmap> _bitmaps;

	public static BitmapCache create() {
		return _instance;
	}

	private BitmapMemoryCache(int maxBytes) {
		_bitmaps = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes, in the same unit as maxBytes. A 100x50 ARGB_8888 bitmap has 400-byte rows
				// and takes 20000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Keys are compared as strings, since callers pass different CharSequence types for one URL.
	 */
	@Override
	public Bitmap get(CharSequence key) {
		// Keys become Strings, so a StringBuilder and a String for one URL hit the same entry.
		return _bitmaps.get(key.toString());
	}

	@Override
	public void put(CharSequence key, Bitmap bitmap) {
		_bitmaps.put(key.toString(), bitmap);
	}
}
