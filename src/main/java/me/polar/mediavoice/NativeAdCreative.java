package me.polar.mediavoice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable descriptor for an ad's creative.
 * Used by {@code NativeAdRequest}.
 */
final class NativeAdCreative implements Serializable {

    private static final String INSTANCE_JSON_KEY = "instance";

    private static final long serialVersionUID = 1L;

    /**
     * The instance is appended as the last path segment of the creative content URL.
     */
    private final String mInstance;

    /**
     * Constructs a copy of {@code other}.
     * @param other the {@code NativeAdCreative} to be copied.
     * @throws IllegalArgumentException if {@code other} is {@code null}.
     */
    NativeAdCreative(NativeAdCreative other) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        // String is immutable, so sharing the reference is a full copy.
        mInstance = other.mInstance;
    }

    /**
     * Constructs a new instance from a JSON object.
     * @param json a {@code JSONObject} containing creative information for an {@code NativeAdTag}.
     * @throws IllegalArgumentException if {@code json} is {@code null}
     *      or does not contain all required information.
     */
    NativeAdCreative(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        try {
            // A missing key is rethrown as IllegalArgumentException, so callers only have to catch
            // that one type.
            mInstance = JSONUtil.getRequiredString(json, INSTANCE_JSON_KEY);
        }
        catch (JSONException jsonError) {
            throw new IllegalArgumentException(jsonError);
        }
    }

    String getInstance() {
        return mInstance;
    }

    @Override
    public String toString() {
        return "Instance: " + mInstance;
    }

}
