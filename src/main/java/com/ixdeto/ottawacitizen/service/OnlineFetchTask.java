package com.ixdeto.ottawacitizen.service;

import android.content.Context;
import android.os.Bundle;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.cache.CacheRecord;
import com.ixdeto.ottawacitizen.cache.CacheRequest;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.http.HttpRequest;
import com.ixdeto.ottawacitizen.http.HttpRequestException;
import com.ixdeto.ottawacitizen.http.HttpResponse;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.net.HttpURLConnection;

public class OnlineFetchTask extends FetchTask {

    private static final String TAG = "FetchTask";

    protected OnlineFetchTask(ServiceCall serviceCall, ActivityResultReceiver callback, UrlCache cache, final Context context) {
		super(serviceCall, callback, cache, context);
	}

	/**
	 * This runs inside a background thread and returns the resulting data to
	 * the callback.
	 * <p>
	 * We start by checking the cache for available data. If it is expired or
	 * can't be read we check the network. If network is available we request (and
	 * cache) the new data.
	 * <p>
	 * If the network isn't available we respond with any data we have for the
	 * url. If there is none we return an error.
	 */
	@Override
	public final void execute() {
		// Order: a fresh cache record is used first; only an expired or unreadable one goes to the
		// network, and if the network is gone as well, stale data is better than nothing.
		final String url = _serviceCall.getURL();

		final CacheRecord record = _cache.get(url);

		if (record.isExpired()) {
			onCacheMiss(record);
		}
		else {
			try {
				// the cached file may not be readable; treat that as a miss
				cacheLocationResponse(record);
			}
			catch (Exception e) {
				onCacheMiss(record);
			}
		}
	}

	private void onCacheMiss(final CacheRecord record) {
		// Network availability is checked again because the factory's earlier check may now be out
		// of date.
		if (Tools.isNetworkAvailable(_context)) {
			onCacheMissFromNetwork(record);
		}
		else {
			onCacheMissWithoutNetwork(record);
		}
	}

	private void onCacheMissWithoutNetwork(final CacheRecord record) {
		// Stale data is accepted here, since nothing newer can be fetched; data that can't be read
		// counts as none.
		if (record.hasData(_context)) {
			try {
				cacheLocationResponse(record);
			}
			catch (Exception e) {
				noDataResponse();
			}
		}
		else {
			noDataResponse();
		}
	}

	private void onCacheMissFromNetwork(final CacheRecord record) {
		HttpResponse response;

        String url = qualifyServiceUrl();
		// The stored ETag is sent so the server can answer 304 instead of resending the body.
		HttpRequest request = new HttpRequest(url, record.getEtag());
		request.setAcceptGzip(_serviceCall.useCompression());

		try {
			response = request.getResponse();
		}
		catch (HttpRequestException e) {
			// Transport failures reach the callback as 500 with the exception message.
			httpErrorResponse(e);
			return;
		}

		switch (response.code) {
		case HttpURLConnection.HTTP_OK:
			try {
				cacheAndRespond(response);
			}
			catch (final Exception e) {
				// Failures while storing or reading back the new data are also reported as 500.
				httpErrorResponse(e);
			}
			break;
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			cacheStillValid(record, response);
			break;
		default:
			unknownResponse(response);
			break;
		}
	}

	private void httpErrorResponse(final Exception e) {
		final Bundle bundle = new Bundle();
		bundle.putString(ServiceCall.MESSAGE_KEY, e.getMessage());
		_callback.send(HttpURLConnection.HTTP_INTERNAL_ERROR, bundle, null);
	}

	/*-------------------------------
	 * Utility Methods
	 -------------------------------*/
	/**
	 * Caches a response's data and sends the location of the data.
	 * 
	 * @param response
	 *            received from the HTTP request.
	 */
	private void cacheAndRespond(final HttpResponse response) {
		// Stores the body under the unqualified call URL, the same key that execute and the
		// offline task look up, then reads the record back so the callback gets a path inside the
		// cache.
		final CacheRequest cacheRequest = new CacheRequest();

		cacheRequest.key = _serviceCall.getURL();
		cacheRequest.data = response.getStream();
		// The server's max-age becomes the record's time to live.
		cacheRequest.timeToLive = response.maxAge;
		cacheRequest.etag = response.etag;

		// The call type is stored as a string in the record's context field.
		cacheRequest.context = Integer.toString(_serviceCall.getType());

		_cache.put(cacheRequest);
		final CacheRecord record = _cache.get(_serviceCall.getURL());
		cacheLocationResponse(record);
	}

	private void cacheStillValid(final CacheRecord record, final HttpResponse response) {
		// On 304 the stored bytes stay as they are; only the timestamps move. For example,
		// cachedAt=1,000,000 and maxAge=60,000 give expiresAt=1,060,000, in the same units as
		// System.currentTimeMillis.
		record.setCachedAt(System.currentTimeMillis());
		record.setExpiresAt(record.getCachedAt() + response.maxAge);
		_cache.refreshRecord(record);
		cacheLocationResponse(record);
	}
}
