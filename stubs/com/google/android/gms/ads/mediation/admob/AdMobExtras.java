// Stand-in for the Google Mobile Ads SDK's AdMob extras (an ad service, not rebuilt): keeps nothing.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

	/**
	 * Unlike the SDK, this drops the bundle.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
