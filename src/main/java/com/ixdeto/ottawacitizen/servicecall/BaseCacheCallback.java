/*
 * Cache callback base that logs the error message stored under ServiceCall.MESSAGE_KEY in args and
 * leaves handling of received data to subclasses.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Bundle;

import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.welvotec.library.logging.Log;

import java.util.Locale;

public abstract class BaseCacheCallback implements CacheCallback {

	@Override
	public void onCacheError(int errorCode, Bundle args) {
		// A missing message is logged as "null", but a null args bundle throws.
		Log.e(String.format((Locale) null, "%s", args.getString(ServiceCall.MESSAGE_KEY)));
	}

	@Override
	public abstract void onCachedDataReceived(int errorCode, Bundle args, Object data);
}
