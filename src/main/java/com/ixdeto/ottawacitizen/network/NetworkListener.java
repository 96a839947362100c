/*
 * Relays connectivity-change broadcasts to a caller's handler. Each registerForNetworkChanges call
 * registers a new receiver on the application context, and each broadcast is logged and passed on
 * unchanged.
 */
package com.ixdeto.ottawacitizen.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welvotec.library.logging.Log;

public class NetworkListener {

	private final transient Application _application;

	public interface OnNetworkChangeHandler {
		public void onConnectivityChange(final Context context, final Intent intent);
	}

	public NetworkListener(final Application application) {
		_application = application;
	}
	
	public void registerForNetworkChanges(final OnNetworkChangeHandler handler) {
		final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				Log.w("Network Type Changed");
				handler.onConnectivityChange(context, intent);
			}
		};
		final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// No reference to the receiver is kept, so this class cannot unregister it, and calling
		// the method twice delivers each change twice.
		_application.getApplicationContext().registerReceiver(networkStateReceiver, filter);
	}
}
