// Stand-in for the Google Mobile Ads SDK's banner view (an ad service, not rebuilt): an empty view that never has an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup implements NoFill.ListenerHolder {

	private AdListener _adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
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
	 * The SDK throws here if the size is unset.
	 */
	public void loadAd(AdRequest adRequest) {
		NoFill.report(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
