package com.ixdeto.ottawacitizen.cache;

/**
 * A cache file could not be read or written. Unchecked, so it can leave UrlCache's locked
 * callables.
 */
public class CacheFileException extends RuntimeException {

	private static final long serialVersionUID = 4211930957316318262L;

	/**
	 * For a failure on a single file; the record form names the cache entry instead.
	 */
	public CacheFileException(String path, Throwable cause) {
		super("cache file " + path + " failed", cause);
	}

	public CacheFileException(CacheRecord record, Throwable cause) {
		super("cache data for " + record.getId() + " failed", cause);
	}
}
