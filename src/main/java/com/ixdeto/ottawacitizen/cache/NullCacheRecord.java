package com.ixdeto.ottawacitizen.cache;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stands for a key with nothing stored: always expired, no data, no etag.
 */
public class NullCacheRecord extends CacheRecord {

	/**
	 * Its own id, since it is serialized as its own class.
	 */
	private static final long serialVersionUID = 2650411787409530263L;

	public NullCacheRecord(String key) {
		super(key);
	}

	@Override
	public boolean isExpired() {
		return true;
	}

	@Override
	public boolean hasData(Context ctx) {
		return false;
	}

	@Override
	public InputStream openDataInputStream(Context ctx) throws FileNotFoundException {
		// Throws for every key, so callers check hasData before opening.
		throw new FileNotFoundException("nothing cached for " + getId());
	}
}
