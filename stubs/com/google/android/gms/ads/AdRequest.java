// Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not rebuilt): holds what the app adds.
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Drops extras and location; the SDK keeps them.
	 */
	public static final class Builder {

		public Builder addNetworkExtras(NetworkExtras extras) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
