/*
 * Loads an interstitial ad for the given ad unit and shows it as soon as it has loaded. Each call
 * to showTakeoverAd creates a new interstitial and builds a request with fixed extras plus any
 * brand parameters from PostmediaAdRequest.BRAND_PROPERTIES. The extras bundle is kept so that
 * getCustomParameters can report it to the debug dialogs. The optional state listener is told when
 * the ad closes or fails to load, so the caller can continue in either case.
 */
package com.ixdeto.ottawacitizen.advertisement;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.welvotec.library.logging.Log;

import java.util.Map;

public class TakeoverAdHelper implements AdDebugUtils.CustomParametersProvider {

	private String _adUnitId;
	private OnAdStateListener _adStateListener;
	private AdRequest _adRequest;
	private Activity _activity;
	private InterstitialAd _interstitialAd;
	/**
	 * Stays null until showTakeoverAd runs, so getCustomParameters passes null to
	 * Tools.mapFromBundle before that.
	 */
	private Bundle _extrasBundle;

	public TakeoverAdHelper(Activity activity, String adUnitId) {
		_activity = activity;
		_adUnitId = adUnitId;
	}

	public void showTakeoverAd() {
		Log.d("Start showing Interstitial Ad");

		/* Create the interstitial. */
		_interstitialAd = new InterstitialAd(_activity);
		_interstitialAd.setAdUnitId(_adUnitId);

		/* Create ad request. */
		AdRequest.Builder builder = new AdRequest.Builder();

		Bundle extras = new Bundle();

		extras.putString("takeover", "yes");

		extras.putString("ver", "1");

		// Brand entries are put after the fixed keys, so a brand entry named "takeover" or "ver"
		// replaces the fixed value.
		if (PostmediaAdRequest.BRAND_PROPERTIES.containsKey("ottawacitizen")) {
			Map<String, String> brandParameters = PostmediaAdRequest.BRAND_PROPERTIES.get("ottawacitizen");

			for (Map.Entry<String, String> entry : brandParameters.entrySet()) {
				extras.putString(entry.getKey(), entry.getValue());
			}
		}

		_extrasBundle = extras;

		/* add the extras */
		AdMobExtras adMobExtras = new AdMobExtras(extras);
		builder.addNetworkExtras(adMobExtras);

		_adRequest = builder.build();
		_interstitialAd.loadAd(_adRequest);

		/* Set the AdListener so we get callbacks. */
		_interstitialAd.setAdListener(adListener);
	}

	/**
	 * This will always be notified for all takeover ads.
	 * */
	public void setAdStateListener(OnAdStateListener listener) {
		_adStateListener = listener;
	}

	/**
	 * This listener is shared by every interstitial that this helper creates, and it reads
	 * whatever _interstitialAd currently holds.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			// Showing on load means no separate show call is needed, and the ad appears as soon as
			// its content arrives.
			_interstitialAd.show();
		}

		@Override
		public void onAdOpened() {
			AnalyticsManager.getSharedManager().logAction("Advertisement opened");

			AdDebugUtils.showAdOpenedDialogIfNeeded("Takeover", _adUnitId, null, TakeoverAdHelper.this, _activity);
		}

		@Override
		public void onAdClosed() {
			if (_adStateListener != null) {
				_adStateListener.onFinishAd();
			}
		}

		// A failed load still calls onFinishAd, so a caller waiting on the listener is released
		// the same way as after a normal close.
		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (_adStateListener != null) {
				_adStateListener.onFinishAd();
			}

			AdDebugUtils.showAdFailedDialogIfNeeded("Takeover", _adUnitId, null, TakeoverAdHelper.this, _activity, errorCode);
		}
	};

	@Override
	public Map<String, Object> getCustomParameters() {
		return Tools.mapFromBundle(_extrasBundle);
	}
}
