package me.polar.mediavoice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable descriptor for an ad tag.
 * Used by {@code NativeAdRequest}.
 */
final class NativeAdTag implements Serializable {

    private static final String CREATIVE_JSON_KEY = "creative";
    private static final String TRACK_JSON_KEY = "track";

    private static final long serialVersionUID = 1L;

    private final NativeAdCreative mCreative;
    private final NativeAdTracking mTracking;

    /**
     * Constructs a copy of {@code other}.
     * @param other the {@code NativeAdTag} to be copied.
     * @throws IllegalArgumentException if {@code other} is {@code null}.
     */
    NativeAdTag(final NativeAdTag other) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        // Both parts are copied through their copy constructors, not shared with other.
        mCreative = new NativeAdCreative(other.mCreative);
        mTracking = new NativeAdTracking(other.mTracking);
    }

    /**
     * Constructs a new instance from a JSON object.
     * @param json a {@code JSONObject} containing an ad tag.
     * @throws IllegalArgumentException if {@code json} is {@code null}
     *      or does not contain all required information.
     */
    NativeAdTag(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        try {
            // Both "creative" and "track" must be JSON objects. A missing one becomes
            // IllegalArgumentException.
            mCreative = new NativeAdCreative(json.getJSONObject(CREATIVE_JSON_KEY));
            mTracking = new NativeAdTracking(json.getJSONObject(TRACK_JSON_KEY));
        }
        catch (JSONException jsonError) {
            throw new IllegalArgumentException(jsonError);
        }
    }

    /**
     * Constructs a new instance from a JSON string representation.
     * @param adtagString a JSON string representation of an ad tag.
     * @throws IllegalArgumentException if the string cannot be parsed into a valid ad tag.
     */
    NativeAdTag(String adtagString) {
        // If no usable object is found, parseAdTag returns null, and the JSON constructor then
        // throws IllegalArgumentException.
        this(parseAdTag(adtagString));
    }

    NativeAdCreative getCreative() {
        return mCreative;
    }

    NativeAdTracking getTracking() {
        return mTracking;
    }

    /**
     * Skips leading text by trying each '{' from the left in turn, and trims trailing text at each
     * start. For "x{…}y", the "x" is dropped and then the "y" is trimmed. Returns null if nothing
     * matches.
     */
    private static JSONObject parseAdTag(final String adTagJSONString) {
        JSONObject adtag = null;
        String tmp = adTagJSONString;

        // Candidates shorter than seven characters are not tried.
        while(tmp.length() >= 7) {
            adtag = parseAdtagWithGarbageAppended(tmp);

            if(adtag == null) {
                // Drops at least one character so the same '{' is not tried twice.
                tmp = tmp.substring(1);
                int startIndex = tmp.indexOf('{');
                if(startIndex != -1) {
                    tmp = tmp.substring(startIndex);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return adtag;
    }
    /**
     * Cuts the string back to each earlier '}' in turn, until the rest parses as an object.
     * Returns null when no '}' is left.
     */
    private static JSONObject parseAdtagWithGarbageAppended(final String adtagWithGarbage) {
        JSONObject adtag = null;
        String tmp = adtagWithGarbage;

        while(tmp.length() >= 7) {
            adtag = null;
            try {
                adtag = new JSONObject(tmp);
            } catch (JSONException e1) {}
            // Text that parses but lacks either object counts as a failure, and trimming
            // continues.
            if(adtag == null || (adtag.optJSONObject(CREATIVE_JSON_KEY) == null || adtag.optJSONObject(TRACK_JSON_KEY) == null)) {
                adtag = null;
                tmp = tmp.substring(0,tmp.length()-1);

                int startIndex = tmp.lastIndexOf('}');
                if(startIndex != -1) {
                    tmp = tmp.substring(0,startIndex+1);
                } else {
                    return null;
                }
            }
            if(adtag != null) {
                break;
            }
        }
        return adtag;
    }

    @Override
    public String toString() {
        return "Creative: " + mCreative + "\tTracking: " + mTracking;
    }

}
