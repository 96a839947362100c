package com.ixdeto.ottawacitizen.service;

import android.content.Context;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.utils.Tools;

/**
 * Chooses the fetch strategy once, when the task is created; a task made while offline stays
 * offline even if the network returns before it runs.
 */
public class FetchTaskFactory {
	private final Context _context;
	private final UrlCache _cache;

	/**
	 * Create a factory which generates <code>FetchTask</code> options based on
	 * network availability.
	 * 
	 * @param context
	 *            the <code>Context</code> object will be used to set as a
	 *            <code>ServiceCall</code> parameter. Not <code>null</code>
	 * @param cache
	 *            for getting/fetching data
	 */
	public FetchTaskFactory(final Context context, final UrlCache cache) {
		_context = context;
		_cache = cache;
	}

	/**
	 * Create a <code>FetchTask</code> from a <code>ServiceCall</code>
	 * 
	 * @param serviceCall
	 *            the object defining the task
	 * @param callback
	 *            to notify caller when tasks change state
	 * @return a new FetchTask to replace the <code>ServiceCall</code>.
	 */
	public FetchTask create(final ServiceCall serviceCall, final ActivityResultReceiver callback) {
		// The check happens at creation time, so a later network change does not affect a task
		// that already exists.
		return Tools.isNetworkAvailable(_context) ? online(serviceCall, callback, _cache) : offline(serviceCall, callback, _cache);
	}

	private FetchTask online(final ServiceCall serviceCall, final ActivityResultReceiver callback, final UrlCache cache) {
		return new OnlineFetchTask(serviceCall, callback, cache, _context);
	}

	private FetchTask offline(final ServiceCall serviceCall, final ActivityResultReceiver callback, final UrlCache cache) {
		return new OfflineFetchTask(serviceCall, callback, cache, _context);
	}
}
