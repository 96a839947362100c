package com.ixdeto.ottawacitizen.cache;

import java.io.InputStream;

/**
 * A response to be stored by UrlCache.put, which reads and closes <code>data</code>.
 */
public class CacheRequest {
	/**
	 * Becomes the id of the stored record.
	 */
	public String key;
	public InputStream data;
	/**
	 * Added to the time of storing to give the record's expiry.
	 */
	public long timeToLive;
	/**
	 * Stored with the record and handed back by its getEtag.
	 */
	public String etag;
	/**
	 * Part of the data file's name (the service call type).
	 */
	public String context;
	/**
	 * Key of a record whose expiry, etag and time of caching this record shares; may be
	 * <code>null</code>.
	 */
	public String parentKey;
}
