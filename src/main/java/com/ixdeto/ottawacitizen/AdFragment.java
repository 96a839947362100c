/*
 * Shows one medium-rectangle ad as a fragment. newInstance packs an index, the ad unit id and the
 * serializable AdProperties into the argument bundle. onCreateView reads them back, adds an AdView
 * centred in the inflated layout, builds a PostmediaAdRequest from the properties and starts
 * loading it. The listener passes the unit id from the same arguments and the stored request to
 * the debug dialogs, and logs ad opens through the shared analytics manager.
 */
package com.ixdeto.ottawacitizen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdeto.ottawacitizen.advertisement.AdDebugUtils;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.welvotec.library.logging.Log;

public class AdFragment extends Fragment {
	public static final String ARG_AD_INDEX = AdFragment.class.getName() + ".ARG_AD_INDEX";
	public static final String ARG_AD_PROPERTIES = AdFragment.class.getName() + ".ARG_AD_PROPERTIES";
	public static final String ARG_AD_UNIT_ID = AdFragment.class.getName() + ".ARG_AD_UNIT_ID";

	private static final AdSize AD_SIZE = AdSize.MEDIUM_RECTANGLE;
	/**
	 * Set in onCreateView just before loading starts. The listener callbacks hand it to the debug
	 * dialogs, so they rely on onCreateView having run first.
	 */
	private PostmediaAdRequest adRequest;

	/**
	 * Callbacks can arrive after the fragment has lost its activity, so each dialog call is
	 * skipped when getActivity() returns null.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.d("onAdFailedToLoad()");
			FragmentActivity activity = getActivity();
			if (activity != null) {
				AdDebugUtils.showAdFailedDialogIfNeeded("Interstitial",
						getArguments().getString(ARG_AD_UNIT_ID), AD_SIZE, adRequest, activity, errorCode);
			}
		}
		@Override
		public void onAdLoaded() {
			Log.d("onAdLoaded()");
			FragmentActivity activity = getActivity();
			if (activity != null) {
				AdDebugUtils.showAdOpenedDialogIfNeeded("Interstitial",
						getArguments().getString(ARG_AD_UNIT_ID), AD_SIZE, adRequest, activity);
			}
		}
		@Override
		public void onAdOpened() {
			AnalyticsManager.getSharedManager().logAction( "Advertisement opened");
		}
	};

	/**
	 * The unit id is stored both as its own string and inside the serialized properties, and
	 * onCreateView and the listener read the string copy. AdProperties must be Serializable to go
	 * into the bundle.
	 */
	public static AdFragment newInstance(final int adIndex, final AdProperties adProperties) {
		AdFragment fragment = new AdFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_AD_INDEX, adIndex);
		args.putString(ARG_AD_UNIT_ID, adProperties.getAdUnitId());
		args.putSerializable(ARG_AD_PROPERTIES, adProperties);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		AdProperties adProperties = (AdProperties) arguments.getSerializable(ARG_AD_PROPERTIES);
		String adUnitId = arguments.getString(ARG_AD_UNIT_ID);

		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.article_flipper_ad, container, false);

		// A new AdView is created on every call, so recreating the fragment's view starts a fresh
		// ad load instead of reusing the earlier one.
		AdView adView = new AdView(getActivity());
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(AD_SIZE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		root.addView(adView, lp);

		// Kept in the field so the listener reports the same request that was actually loaded.
		adRequest = new PostmediaAdRequest(adProperties, AD_SIZE);
		adView.loadAd(adRequest.getGoogleAdRequest());
		adView.setAdListener(adListener);

		return root;
	}
}
