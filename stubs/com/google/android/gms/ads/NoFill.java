// Part of the Google Mobile Ads SDK stand-in: there is no ad to serve, so every load fails with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

	private NoFill() {
	}

	/** Reports ERROR_CODE_NO_FILL on the main thread to the listener the holder has by then. */
	static void report(final ListenerHolder holder) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = holder.getAdListener();
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	interface ListenerHolder {
		AdListener getAdListener();
	}
}
