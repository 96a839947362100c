package me.polar.mediavoice;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/** A native ad as a filled request builds it, with a title, sponsor, thumbnail, destination and the given custom fields. */
public final class FilledNativeAd {

	/**
	 * customFields is spliced in raw, so it must itself be valid JSON, such as an object literal.
	 */
	public static NativeAd with(String customFields) throws JSONException {
		NativeAdTag tag = new NativeAdTag(new JSONObject("{\"creative\":{\"instance\":\"ad\"},\"track\":{}}"));
		// The host and href match ContentServer's port 8737 and its img route.
		NativeAdContent content = new NativeAdContent(new JSONObject("{\"experience\":{\"title\":\"Ad title\","
				+ "\"destUrl\":\"http://127.0.0.1:8737/web/ad\"},\"sponsor\":{\"name\":\"Acme\"},"
				+ "\"thumb\":{\"instances\":[{\"sourceWidth\":4,\"sourceHeight\":3,\"href\":\"/southparc/img/ad.png\"}]},"
				+ "\"custom_fields\":" + customFields + "}"));
		return new NativeAd(tag, content, new DFPAdUnit("/1234/oc.app/news/index", "2x2", new Properties()),
				"127.0.0.1:8737", "local-mediavoice", null);
	}
}
