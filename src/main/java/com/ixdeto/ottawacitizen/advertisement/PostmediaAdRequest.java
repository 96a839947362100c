package com.ixdeto.ottawacitizen.advertisement;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.polar.mediavoice.NativeAdRequest;

/**
 * Builds up all the data requested by the ad server and packages it as an extras Bundle.
 * Also generates the built AdRequest which can be given to ads.
 */
public class PostmediaAdRequest implements AdDebugUtils.CustomParametersProvider {

	/**
	 * Empty here, so the brand lookups in this class and in TakeoverAdHelper find no
	 * "ottawacitizen" entry and add nothing. Entries put under that key are copied into the ad
	 * extras.
	 */
	public static final Map<String, Map<String, String>> BRAND_PROPERTIES = ImmutableMap.<String, Map<String, String>>builder()
		.build();


	/**
	 * Extra banner size that is requested in addition to the standard banner size.
	 */
	private static final String EXTRA_BANNER_SIZE = "300x50";

	/**
	 * Comma-joined slot sizes, e.g. "320x50,300x50" for a standard banner or "300x250" for any
	 * other size.
	 */
	private String _size;
	private final AdProperties _properties;
	private final Random _random = new Random();
	private long _ordinal;
	private AdRequest.Builder _adRequestBuilder = new AdRequest.Builder();
	private NativeAdRequest.Builder _nativeAdRequestBuilder;
	private AdRequest _googleAdRequest;
	private Bundle _customParameters;


	/**
	 * Sizes must be set before setProperties runs, because validate() there rejects a null size.
	 * The properties are validated and all extras are built here, so a bad AdProperties throws
	 * from the constructor.
	 */
	public PostmediaAdRequest(AdProperties properties, AdSize adSize) {
		setSizes(adSize);
		_properties = properties;
		generateOrdinal();
		setProperties();
	}


	private void setSizes(AdSize adSize) {
		List<String> sizes = new ArrayList<String>();

		// Only the width and height are written, so two sizes with equal dimensions give the same
		// string.
		sizes.add(String.format("%dx%d", adSize.getWidth(), adSize.getHeight()));

		// A standard banner also asks for the extra 300x50 slot.
		if (AdSize.BANNER.equals(adSize)) {
			sizes.add(EXTRA_BANNER_SIZE);
		}

		_size = TextUtils.join(",", sizes);
	}

	/**
	 * One random value per request object; rebuilding the same object never changes it, and it may
	 * be negative.
	 */
	private void generateOrdinal() {
		_ordinal = _random.nextLong();
	}

	private void validate() {
		if (_size == null) {
			throw new IllegalArgumentException("ad size must be set.");
		}

		/* delegate to AdProperties */
		_properties.validate();
	}

	/**
	 * Builds the extras bundle once per object. The key names and fixed values are what the ad
	 * server reads, so they must not be renamed.
	 */
	private void setProperties() {
		/* run this here so the other validations are performed */
		validate();

		Bundle adMobExtrasBundle = new Bundle();

		/* slot size strings */
		adMobExtrasBundle.putString("sz", _size);

		adMobExtrasBundle.putString("loc", _properties.getContextLocation());

		adMobExtrasBundle.putString("nk", "print");

		adMobExtrasBundle.putInt("tile", _properties.getAdIndex());

		adMobExtrasBundle.putString("pr", "oc");

		// getChannelKey(), getPageType() and getAdContentKey() are dereferenced without a check,
		// so a null from any of them throws here.
		adMobExtrasBundle.putString("ck", _properties.getChannelKey().toString());

		// "imp" is sent only when present; the other keys are always sent.
		if (_properties.hasImp()) {
			adMobExtrasBundle.putString("imp", _properties.getImp().toString());
		}

		adMobExtrasBundle.putString("page", _properties.getPageType().toString());

		adMobExtrasBundle.putString("cnt", _properties.getAdContentKey().toString());

		/* "ord" is a random number generated once per request object */
		adMobExtrasBundle.putLong("ord", _ordinal);

		/* version of the tags integration */
		adMobExtrasBundle.putString("ver", "1");

		// Brand entries are written last, so a brand key equal to a standard key overwrites it.
		if (BRAND_PROPERTIES.containsKey("ottawacitizen")) {
			Map<String, String> brandParameters = BRAND_PROPERTIES.get("ottawacitizen");

			for (Map.Entry<String, String> entry : brandParameters.entrySet()) {
				adMobExtrasBundle.putString(entry.getKey(), entry.getValue());
			}
		}

		// Kept for the debug dialogs; it is the same bundle that was handed to AdMobExtras.
		_customParameters = adMobExtrasBundle;

		AdMobExtras extras = new AdMobExtras(adMobExtrasBundle);

		_adRequestBuilder.addNetworkExtras(extras);

		/* now add the location if it's available */
		Optional<Location> location = LocationHandler.getInstance().getLastLocation();
		// Location is optional, and the request is still built without it.
		if (location.isPresent()) {
			_adRequestBuilder.setLocation(location.get());
		}
	}

	/**
	 * @return real ad data to be given to an ad.
	 */
	public AdRequest getGoogleAdRequest() {
		// Built lazily and cached, so every caller gets the same AdRequest instance.
		if (_googleAdRequest == null) {
			_googleAdRequest = _adRequestBuilder.build();
		}

		return _googleAdRequest;
	}

	@Override
	public Map<String, Object> getCustomParameters() {
		return Tools.mapFromBundle(_customParameters);
	}
}
