package com.ixdeto.ottawacitizen.cache;

import android.content.Context;

import com.ixdeto.ottawacitizen.utils.FileCoordinator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * What UrlCache knows of one stored response: its key, the private file holding the data, the etag
 * and when it was cached and expires (milliseconds). Kept in the serialized metadata store.
 */
public class CacheRecord implements Serializable {

	/**
	 * Changing this makes records already in the metadata store fail to deserialize.
	 */
	private static final long serialVersionUID = -6720349513960214587L;

	private final String _id;
	private String _parentKey;
	private String _context;
	private String _path;
	private String _etag;
	private long _cachedAt;
	private long _expiresAt;

	/**
	 * Protected so NullCacheRecord can build a record from a key alone; other records come from
	 * fromCacheRequest.
	 */
	protected CacheRecord(String id) {
		_id = id;
	}

	/**
	 * A record cached now that expires after the request's time to live; its path is set once the
	 * data has been written.
	 */
	public static CacheRecord fromCacheRequest(CacheRequest request) {
		CacheRecord record = new CacheRecord(request.key);
		record._parentKey = request.parentKey;
		record._context = request.context;
		record._etag = request.etag;
		record._cachedAt = System.currentTimeMillis();
		// Cached at 1000 with a time to live of 60000 gives an expiry of 61000.
		record._expiresAt = record._cachedAt + request.timeToLive;
		return record;
	}

	public String getId() {
		return _id;
	}

	public String getParentKey() {
		return _parentKey;
	}

	public String getContext() {
		return _context;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		_path = path;
	}

	public String getEtag() {
		return _etag;
	}

	public void setEtag(String etag) {
		_etag = etag;
	}

	public long getCachedAt() {
		return _cachedAt;
	}

	public void setCachedAt(long cachedAt) {
		_cachedAt = cachedAt;
	}

	public long getExpiresAt() {
		return _expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		_expiresAt = expiresAt;
	}

	public boolean isExpired() {
		// Strictly later, so a record is still fresh at the very millisecond of its expiry; a time
		// to live of 0 expires it from the next millisecond.
		return System.currentTimeMillis() > _expiresAt;
	}

	/**
	 * True when the data file still exists, whether or not the record has expired.
	 */
	public boolean hasData(Context ctx) {
		return _path != null && ctx.getFileStreamPath(_path).exists();
	}

	/**
	 * The stream holds the file's read lock until it is closed.
	 */
	public InputStream openDataInputStream(Context ctx) throws FileNotFoundException {
		return FileCoordinator.getDefault().openFileInput(ctx, _path);
	}
}
