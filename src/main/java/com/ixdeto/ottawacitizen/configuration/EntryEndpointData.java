/*
 * Parses the entry endpoint's JSON into a read-only configuration. The configuration holds a
 * name-to-URL map of API methods, catfish and interstitial ad settings, the ad network, site and
 * native-ad ids, a publication id and a list of external sections. The static factory hands the
 * string to the private constructor. The constructor reads every value eagerly and turns any parse
 * failure into an unchecked exception, so no half-filled instance is ever returned. Several
 * getters take a Context because a nonempty or nonzero app resource overrides the value that came
 * from the JSON.
 */
package com.ixdeto.ottawacitizen.configuration;

import android.content.Context;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.ixdeto.ottawacitizen.R;
import com.welvotec.library.logging.Log;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryEndpointData implements Serializable
{
	private static final long	serialVersionUID			= 1084989290621174265L;

	/**
	 * Values expected in the Name field of an APIMethods entry; pass one to getAPIMethod to get
	 * that entry's URL.
	 */
	public static final String		API_METHOD_GEOMETRIX			= "Geometrix";
	public static final String		API_METHOD_SECTION				= "Section";
	public static final String		API_METHOD_BREAKING_NEWS		= "BreakingNews";
	public static final String		API_METHOD_CURRENT_EDITIONS		= "CurrentEditions";
	public static final String		API_METHOD_SEARCH				= "Search";
	public static final String		API_METHOD_TEMPLATE				= "Template";
	public static final String		API_METHOD_AUTOCOMPLETE			= "Autocomplete";
	public static final String		API_METHOD_BINARY				= "Binary";
	public static final String		API_METHOD_MEMBERSHIP			= "Membership";
	public static final String		API_METHOD_CURRENT_CONDITIONS	= "CurrentConditions";
	public static final String		API_METHOD_STORY				= "Story";
	public static final String		API_METHOD_STOCKS				= "Stocks";
	public static final String		API_METHOD_PLUCK				= "Pluck";

	/**
	 * Built from APIMethods with Guava's ImmutableMap builder, whose build() throws on a duplicate
	 * Name; the general catch below passes that failure on.
	 */
	private Map<String, String>		apiMethods;
	private boolean					catfishEnabled;
	/**
	 * Set to -1 whenever catfish ads end up disabled, otherwise to the JSON Duration exactly as
	 * given.
	 */
	private long					catfishDurationMillis;
	private boolean					interstitialEnabled;
	/**
	 * Left at 0, like the interval, when interstitial ads end up disabled.
	 */
	private long					interstitialDurationMillis;
	private long					interstitialInterval;
	private long					adsNetworkId;
	private String					adsSiteId;
	private String					nativeAdPropertyId;
	private long					publicationId;
	private List<ExternalSection>	externalSections;

	public static EntryEndpointData fromJson(String json)
	{
		return new EntryEndpointData(json);
	}

	private EntryEndpointData(String json)
	{
		// Json meta with ads config
		try
		{
			JSONObject jsonroot = new JSONObject(json);

			// Get API Config
			ImmutableMap.Builder<String, String> apiMethodsBuilder = ImmutableMap.builder();
			// getJSONArray and the other get* calls throw JSONException when a key is missing or
			// has the wrong type, so every key read this way is required.
			JSONArray jsonApiMethods = jsonroot.getJSONArray("APIMethods");
			for (int i = 0; i < jsonApiMethods.length(); i++)
			{
				JSONObject method = jsonApiMethods.getJSONObject(i);
				String name = method.getString("Name");
				String url = method.getString("URL");

				apiMethodsBuilder.put(name, url);
			}
			apiMethods = apiMethodsBuilder.build();

			// Get the Ad config
			JSONObject adsroot = jsonroot.getJSONObject("Ads");
			JSONObject catfish = adsroot.getJSONObject("Catfish");

			catfishEnabled = catfish.getBoolean("Enabled");
			if (catfishEnabled)
			{
				// An enabled flag without a Duration switches the format off instead of failing
				// the whole parse.
				if (catfish.has("Duration"))
				{
					catfishDurationMillis = catfish.getLong("Duration");
				}
				else
				{
					catfishEnabled = false;
					catfishDurationMillis = -1;
					Log.w("Catfish ads enabled, but no duration provided");
				}
			}
			else
			{
				catfishDurationMillis = -1;
			}

			JSONObject interstitial = adsroot.getJSONObject("Interstitial");

			interstitialEnabled = interstitial.getBoolean("Enabled");
			if (interstitialEnabled)
			{
				// Both Duration and Interval are needed; if either is missing, interstitials are
				// switched off and parsing continues.
				if (interstitial.has("Duration") && interstitial.has("Interval"))
				{
					interstitialDurationMillis = interstitial.getLong("Duration");
					interstitialInterval = interstitial.getLong("Interval");
				}
				else
				{
					interstitialEnabled = false;
					Log.w("Interstitial ads enabled, but no duration and/or interval provided");
				}
			}

			JSONObject network = adsroot.getJSONObject("Network");
			adsNetworkId = network.getLong("Id");

			JSONObject site = adsroot.getJSONObject("Site");
			adsSiteId = site.getString("Id");

			//Get native ad property id
			JSONObject nativeAdInfo = adsroot.getJSONObject("MediaVoice");
			nativeAdPropertyId = nativeAdInfo.getString("Id");

			// PublicationId is read from the root object, not from Ads.
			publicationId = jsonroot.getLong("PublicationId");

			ImmutableList.Builder<ExternalSection> sectionListBuilder = ImmutableList.builder();
			// Sections keep the order of the JSON array.
			JSONArray externalSectionsArray = jsonroot.getJSONArray("ExternalSections");
			for (int i = 0; i < externalSectionsArray.length(); i++)
			{
				JSONObject sectionObj = externalSectionsArray.getJSONObject(i);
				sectionListBuilder.add(new ExternalSection(sectionObj.getString("Name"), sectionObj.getString("URL")));
			}
			externalSections = sectionListBuilder.build();
		}
		catch (JSONException e)
		{
			Log.e("Couldn't parse JSON entry endpoint: " + android.util.Log.getStackTraceString(e));
			// Wrapping the checked JSONException means callers of fromJson need no try block.
			throw new RuntimeException("Couldn't parse JSON entry endpoint", e);
		}
		catch (Exception e)
		{
			Log.e("Couldn't understand JSON entry endpoint: " + android.util.Log.getStackTraceString(e));
			// Throwables.propagate rethrows a RuntimeException or Error unchanged and wraps
			// anything else, so this branch only adds logging.
			throw Throwables.propagate(e);
		}
	}

	public String getAPIMethod(String methodName)
	{
		// Returns null for a name that was not listed in APIMethods.
		return apiMethods.get(methodName);
	}

	/**
	 * Specially formatted key for accessing Ad Unit.
	 * @param context
	 * @return the Ad Unit ID
	 */
	public String getFullAdUnitId(Context context)
	{
		// The null locale prevents localized digits. For example, network 1234 and site "news"
		// give "/1234/news". Each part may come from a resource through the getters below.
		return String.format((Locale) null, "/%d/%s", getAdsNetworkId(context), getAdsSiteId(context));
	}

	public boolean isCatfishEnabled()
	{
		return catfishEnabled;
	}

	public long getCatfishDurationMillis()
	{
		return catfishDurationMillis;
	}

	public boolean isInterstitialEnabled()
	{
		return interstitialEnabled;
	}

	public long getInterstitialDurationMillis()
	{
		return interstitialDurationMillis;
	}

	public long getInterstitialInterval()
	{
		return interstitialInterval;
	}

	public long getAdsNetworkId(Context context)
	{
		int fixedNetwork = context.getResources().getInteger(R.integer.ad_network_code);

		// A nonzero ad_network_code resource wins. For example, a resource of 5678 returns 5678
		// whatever the JSON held; with 0 the parsed Id is returned, widened from int to long.
		return (fixedNetwork != 0) ? fixedNetwork : adsNetworkId;
	}

	public String getAdsSiteId(Context context)
	{
		String fixedSiteId = context.getResources().getString(R.string.ad_site);

		// Only an empty ad_site resource falls back to the Site Id from the JSON.
		if (fixedSiteId.equals(""))
		{
			fixedSiteId = adsSiteId;
		}
		return fixedSiteId;
	}

	public String getNativeAdPropertyId(Context context)
	{
		String nativeAdSiteId = context.getResources().getString(R.string.media_voice_property_id);

		// Same precedence as getAdsSiteId: a nonempty resource replaces the Id parsed from the
		// native-ad object.
		if (nativeAdSiteId.equals(""))
		{
			nativeAdSiteId = nativeAdPropertyId;
		}

		return nativeAdSiteId;
	}

	public boolean getNativeAdShouldUseTestAlias(Context context)
	{
		return context.getResources().getBoolean(R.integer.native_ad_use_test_alias);
	}

	public long getPublicationId()
	{
		return publicationId;
	}

	public List<ExternalSection> getExternalSections()
	{
		// Returns the immutable list built in the constructor, so callers cannot add or remove
		// sections.
		return externalSections;
	}

	/**
	 * Name and URL pair read from one ExternalSections entry; it is Serializable so the enclosing
	 * object can be serialized with its list.
	 */
	public static class ExternalSection implements Serializable
	{
		private static final long	serialVersionUID	= 2507621241929570050L;
		public final String name;
		public final String url;

		public ExternalSection(String name, String url)
		{
			this.name = name;
			this.url = url;
		}
	}
}
