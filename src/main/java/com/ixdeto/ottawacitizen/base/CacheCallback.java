package com.ixdeto.ottawacitizen.base;

import android.os.Bundle;

/**
 * Receives the outcome of a fetch on the thread that asked for it.
 */
public interface CacheCallback {

	/**
	 * @param extra the model the service call built from the data; may be <code>null</code>
	 */
	void onCachedDataReceived(int resultCode, Bundle resultData, Object extra);

	/**
	 * @param resultData always carries the error text under ServiceCall.MESSAGE_KEY
	 */
	void onCacheError(int resultCode, Bundle resultData);
}
