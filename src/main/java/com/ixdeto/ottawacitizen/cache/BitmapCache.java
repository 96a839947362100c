package com.ixdeto.ottawacitizen.cache;

import android.graphics.Bitmap;

/**
 * Decoded images by URL.
 */
public interface BitmapCache {
	/**
	 * For a URL with no bitmap held, BitmapMemoryCache gives null.
	 */
	Bitmap get(CharSequence key);

	void put(CharSequence key, Bitmap bitmap);
}
