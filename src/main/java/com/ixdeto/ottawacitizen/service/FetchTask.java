package com.ixdeto.ottawacitizen.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.cache.CacheRecord;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.http.HttpResponse;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Base for one fetch of a ServiceCall; subclasses decide between cache and network, and all
 * results go back through the callback as a result code, a Bundle and an optional model.
 */
public abstract class FetchTask {
	
	/*-------------------------------
	 * Fields
	 -------------------------------*/
	protected final ServiceCall _serviceCall;
	protected final ActivityResultReceiver _callback;
	protected final UrlCache _cache;
	protected final Context _context;

	/*-------------------------------
	 * Constructors
	 -------------------------------*/
	
	/**
	 * Initializes a <code>FetchTask</code> with a provided
	 * <code>ServiceCall</code>.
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
	protected FetchTask(final ServiceCall serviceCall, final ActivityResultReceiver callback, final UrlCache cache, final Context context) {
		_serviceCall = serviceCall;
		_callback = callback;
		_cache = cache;
		_context = context;
	}

	/*-------------------------------
	 * Methods
	 -------------------------------*/
	public abstract void execute();

	public final ServiceCall getServiceCall() {
		return _serviceCall;
	}
	
	/*-------------------------------------------------------------------------
	 * Utility Methods
	 -------------------------------------------------------------------------*/
	/**
	 * Utility method for caching a response.
	 * 
	 * @param record
	 *            cache record holding the bytes for the response
	 */
	protected void cacheLocationResponse(final CacheRecord record) {
		// Delivers cached bytes to the callback: builds the model from the stored file, then sends
		// the path and the full URL under HTTP 304 whenever the data came from disk, even if it
		// was just downloaded.
		final Bundle bundle = new Bundle();
		final InputStream dataInputStream;
		try {
			dataInputStream = record.openDataInputStream(_context);
		}
		catch (final FileNotFoundException e) {
			// Rethrown unchecked so callers see an unreadable record as a failure; the online task
			// catches this and treats it as a cache miss.
			throw Throwables.propagate(e);
		}
		// This will allow the service call an opportunity to create an object model of the stream.
		// If need be.
		final Object model;
		try {
			model = _serviceCall.getObjectModel(dataInputStream);
		}
		finally {
			IOUtils.closeQuietly(dataInputStream);
		}

		bundle.putString(ServiceCall.PATH_KEY, record.getPath());
		bundle.putString(ServiceCall.URL_KEY, qualifyServiceUrl());
		_callback.send(HttpURLConnection.HTTP_NOT_MODIFIED, bundle, model);
		System.gc();
	}

	protected void unknownResponse(final HttpResponse response) {
		final Bundle bundle = new Bundle();

		String message = response.message;

		// Null and empty messages both become "unknown error", so receivers always find a message
		// under MESSAGE_KEY.
		if (TextUtils.isEmpty(message)) {
			message = "unknown error";
		}

		bundle.putString(ServiceCall.MESSAGE_KEY, message);

		// The server's own status code is passed through unchanged.
		_callback.send(response.code, bundle, null);
	}

	protected void noDataResponse() {
		final Bundle bundle = new Bundle();
		bundle.putString(ServiceCall.MESSAGE_KEY, "there is no cache and we're not on the internet");
		// Reported as 404 so receivers can tell "nothing available" apart from an HTTP error (500)
		// or cached data (304).
		_callback.send(HttpURLConnection.HTTP_NOT_FOUND, bundle, null);
	}

	protected String qualifyServiceUrl() {
		String url;
		final Uri uri = Uri.parse(_serviceCall.getURL());

		// relative urls are resolved against the configured base url
		if (uri.isRelative()) {
			url = PostMediaConfig.getBaseUrl(_context.getResources()) + uri.toString();
		}
		else {
			url = uri.toString();
		}

		return url;
	}
}
