package com.ixdeto.ottawacitizen.service;

import android.content.Context;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.cache.CacheRecord;
import com.ixdeto.ottawacitizen.cache.UrlCache;

/**
 * Serves only what is already on disk, with no expiry check: any stored data, however old, is
 * used.
 */
public class OfflineFetchTask extends FetchTask {
	
	/**
	 * Initializes a <code>FetchTask</code> with a provided
	 * <code>ServiceCall</code>. The <code>ServiceCall</code>'s class is assumed
	 * to indicate the type of Object model used.
	 * 
	 * @param serviceCall
	 *            the <code>ServiceCall</code> object to send with the task. Not
	 *            <code>null</code>
	 * @param callback
	 *            callback to update caller on status of task.
	 * @param cache
	 *            for getting/fetching data
	 * @param context
	 *            needed for some things
	 */
	protected OfflineFetchTask(final ServiceCall serviceCall, final ActivityResultReceiver callback, final UrlCache cache,
			final Context context) {
		super(serviceCall, callback, cache, context);
	}

	@Override
	public void execute() {
		final CacheRecord record = _cache.get(_serviceCall.getURL());

		// Only hasData is checked; the record may be expired and is still delivered.
		if(record.hasData(_context)) {
			cacheLocationResponse(record);
		}
		else {
			noDataResponse();
		}

	}

}
