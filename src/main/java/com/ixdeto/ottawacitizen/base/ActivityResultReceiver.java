package com.ixdeto.ottawacitizen.base;

import android.os.Bundle;
import android.os.Handler;

import java.net.HttpURLConnection;

/**
 * Carries fetch results from the pool threads back to the thread of its Handler, where the
 * CacheCallback is called: 304 (data served from the cache files) is data, every other code is an
 * error.
 */
public class ActivityResultReceiver {

	private final Handler _handler;
	private CacheCallback _receiver;

	public ActivityResultReceiver(Handler handler) {
		_handler = handler;
	}

	public void setReceiver(CacheCallback receiver) {
		_receiver = receiver;
	}

	/**
	 * May be called from any thread; the callback runs later on the Handler's thread. The model
	 * cannot be parcelled, so it travels in the posted Runnable.
	 */
	public void send(final int resultCode, final Bundle resultData, final Object extra) {
		// Read once. The callback set at this moment gets the result even if setReceiver changes
		// it before the post runs. With none set, the result is dropped.
		final CacheCallback receiver = _receiver;
		if (receiver == null) {
			return;
		}

		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Only 304 counts as data here; every other code, 200 included, goes to
				// onCacheError.
				if (resultCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					receiver.onCachedDataReceived(resultCode, resultData, extra);
				}
				else {
					receiver.onCacheError(resultCode, resultData);
				}
			}
		});
	}
}
