// Stand-in for the comScore analytics library (an analytics service, not rebuilt): each call is only
// recorded in the log.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {

	private static final String TAG = "comScore";

	private comScore() {
	}

	public static void setAppContext(Context context) {
		Log.d(TAG, "setAppContext");
	}

	public static void setCustomerC2(String customerC2) {
		Log.d(TAG, "setCustomerC2 " + customerC2);
	}

	public static void setPublisherSecret(String publisherSecret) {
		Log.d(TAG, "setPublisherSecret");
	}

	public static void enableAutoUpdate() {
		Log.d(TAG, "enableAutoUpdate");
	}

	public static void onExitForeground() {
		Log.d(TAG, "onExitForeground");
	}

	public static void onEnterForeground() {
		Log.d(TAG, "onEnterForeground");
	}

	public static void onUxActive() {
		Log.d(TAG, "onUxActive");
	}

	public static void onUxInactive() {
		Log.d(TAG, "onUxInactive");
	}
}
