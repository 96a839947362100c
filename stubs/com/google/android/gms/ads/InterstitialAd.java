// Stand-in for the Google Mobile Ads SDK's full-screen ad (an ad service, not rebuilt): it never has an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements NoFill.ListenerHolder {

	private AdListener _adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		_adListener = adListener;
	}

	@Override
	public AdListener getAdListener() {
		return _adListener;
	}

	/**
	 * The SDK throws here without a unit ID.
	 */
	public void loadAd(AdRequest adRequest) {
		NoFill.report(this);
	}

	public void show() {
	}
}
