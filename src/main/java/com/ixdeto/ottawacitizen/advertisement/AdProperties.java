/*
 * Holds the targeting values for one ad request and derives from them the ad unit path, the zone
 * key and the sub-channel key string. The constructor seeds the sub-channel list with the
 * tokenized section when it differs from the content key, and keys added later through
 * addSubChannelKey are tokenized as well. The ad index starts at 1 and changes only through
 * incrementAdIndex or setAdIndex. validate rejects a null section, content key or page type.
 */
package com.ixdeto.ottawacitizen.advertisement;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Describes the properties of a dfp ad request
 */
public class AdProperties implements Serializable {

	private final CharSequence _sectionName;
	private final CharSequence _adContentKey;
	private final CharSequence _pageType;
	private final List<CharSequence> _subChannelKeys = new ArrayList<>();
	private int _adIndex = 1;
	private String _networkCode;
	private String _adSiteId;
	private String _contextLocation;
	public Boolean useTestNativeAds;

	public AdProperties(long networkCode, String adSiteId, CharSequence section, CharSequence adContentKey, CharSequence pageType,
			String contextLocation) {
		_sectionName = section;
		_adContentKey = adContentKey;
		_pageType = pageType;
		// Stored as a decimal string because it is used only when building paths.
		_networkCode = Long.toString(networkCode);
		_adSiteId = adSiteId;
		_contextLocation = contextLocation;
		useTestNativeAds = false;
		addSectionToSubChannelKeys();
	}

	private void setAdUnit(String adUnit) {
		final String[] fragments = adUnit.split("/");
		_networkCode = fragments[1];
		_adSiteId = fragments[2];
	}

	/**
	 * @return /network/site/contentKey/pageType
	 */
	public String getAdUnitId() {
		// Uses the raw content key, not the tokenized one; e.g. network 1234, site "site", key
		// "news", type "story" gives "/1234/site/news/story".
		return "/"+_networkCode+"/"+_adSiteId+"/"+_adContentKey+"/"+_pageType;
	}

	/**
	 *
	 * @return /network/site when using test native ads, otherwise the full ad unit id
	 */
	public String getNativeAdUnitId() {
		// Test mode leaves off the content key and page type and keeps only network and site.
		return useTestNativeAds ? "/" + _networkCode + "/" + _adSiteId : getAdUnitId();
	}



	private String _nativeAdPropertyId;
	public void setNativeAdPropertyId(String nativeAdPropertyId){
		_nativeAdPropertyId = nativeAdPropertyId;
	}
	public String getNativeAdPropertyId(){
		return _nativeAdPropertyId;
	}

	/**
	 * Increment the offset
	 */
	public void incrementAdIndex() {
		++_adIndex;
	}

	/**
	 * Channel for the ad (section, subchannel, etc.)
	 * 
	 * @return channel
	 */
	public CharSequence getAdContentKey() {
		return _adContentKey;
	}

	/**
	 * Tokenized form of the same key that getAdContentKey returns raw.
	 */
	public CharSequence getChannelKey() {
		return tokenize(_adContentKey);
	}

	public String getContextLocation(){
		return _contextLocation;
	}

	/**
	 * Offset for ad
	 * 
	 * @return offset
	 */
	public int getAdIndex() {
		return _adIndex;
	}

	public void setAdIndex(int adIndex) {
		_adIndex = adIndex;
	}

	/**
	 * Page template id for the ad
	 * 
	 * @return page type
	 */
	public CharSequence getPageType() {
		return _pageType;
	}

	/**
	 * Sub channels for ad
	 * 
	 * @return sub channels
	 */
	public List<CharSequence> getSubChannelKeys() {
		// Returns the live list, so changes made by callers change this object's sub-channels.
		return _subChannelKeys;
	}

	/**
	 * Construct the sub channel values for this ad.
	 *
	 * sck=foo;sck=bar
	 *
	 * @return sub channel key values
	 */
	public CharSequence getSubChannelKeyValue() {
		// ["news","local"] gives "sck=news;sck=local", with the separator only between entries; an
		// empty list gives an empty buffer.
		final StringBuffer subChannelValueBuilder = new StringBuffer();
		int index = 0;
		final int length = _subChannelKeys.size();

		for (final CharSequence key : _subChannelKeys) {
			subChannelValueBuilder.append("sck=");
			subChannelValueBuilder.append(key);

			if (index < length - 1) {
				subChannelValueBuilder.append(';');
			}

			++index;
		}

		return subChannelValueBuilder;
	}

	public void addSubChannelKey(CharSequence subChannel) {
		_subChannelKeys.add(tokenize(subChannel));
	}

	public boolean hasSubChannelKeys() {
		return !_subChannelKeys.isEmpty();
	}

	public boolean hasImp() {
		// String.equals, so this is true only when the page type is a String equal to "index".
		return PageType.INDEX.equals(_pageType);
	}

	/**
	 * Name of ad section
	 * 
	 * @return section
	 */
	public CharSequence getImp() {
		return tokenize(_sectionName);
	}

	public void validate() {
		if (_sectionName == null) {
			throw new IllegalArgumentException("ad must have a section");
		}

		if (_adContentKey == null) {
			throw new IllegalArgumentException("ad must have an adContentKey");
		}

		if (_pageType == null) {
			throw new IllegalArgumentException("ad must have a pageType");
		}
	}

	/**
	 * Ad zone key: site/contentKey/subChannels/pageType
	 * 
	 * @return zone key
	 */
	public CharSequence getAdZone() {
		// Site, content key, every sub-channel in order and then page type, e.g.
		// "site/news/local/story".
		final List<CharSequence> parts = new ArrayList<>();

		parts.add(_adSiteId);
		parts.add(_adContentKey);
		parts.addAll(_subChannelKeys);
		parts.add(_pageType);

		return TextUtils.join("/", parts);
	}

	/**
	 * Section "Local News" with content key "local-news" tokenizes to the same text and is
	 * skipped; with key "news" it is inserted first.
	 */
	private void addSectionToSubChannelKeys() {
		final CharSequence imp = tokenize(_sectionName);

		if (!TextUtils.equals(imp, _adContentKey)) {
			_subChannelKeys.add(0, imp);
		}
	}

	/**
	 * Lowercases using the device's default locale and turns spaces into dashes, then folds triple
	 * dashes: "A - B" becomes "a---b" and then "a-b". Null or empty input is returned unchanged.
	 */
	private CharSequence tokenize(CharSequence input) {
		if (!TextUtils.isEmpty(input)) {
			return input.toString().toLowerCase(Locale.getDefault()).replace(' ', '-').replaceAll("---", "-");
		}

		return input;
	}
}
