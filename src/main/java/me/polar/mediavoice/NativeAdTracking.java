package me.polar.mediavoice;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable descriptor for an ad's tracking impressions and clicks.
 * Used by {@code NativeAdRequest}.
 */
final class NativeAdTracking implements Serializable {

    private static final String CLICK_JSON_KEY = "click";
    private static final String IMPRESSION_JSON_KEY = "impression";

    private static final long serialVersionUID = 1L;

    /**
     * Not final, because readObject assigns them. After construction they are never null.
     */
    private JSONArray mClick;
    private JSONArray mImpression;

    /**
     * Constructs a copy of {@code other}.
     * @param other the {@code NativeAdTracking} to be copied.
     * @throws IllegalArgumentException if {@code other} is {@code null}.
     */
    NativeAdTracking(NativeAdTracking other) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        try {
            // Copy the JSON by value as JSONArray is not immutable.
            mClick = new JSONArray(other.mClick.toString());
            mImpression = new JSONArray(other.mImpression.toString());
        }
        catch (JSONException jsonError) {
            throw new IllegalArgumentException(jsonError);
        }
    }

    /**
     * Constructs a new instance from a JSON object.
     * @param json a {@code JSONObject} containing tracking information for an {@code NativeAdTag}.
     * @throws IllegalArgumentException if {@code json} is {@code null}.
     */
    NativeAdTracking(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        // The values in json are all optional.
        mClick = json.optJSONArray(CLICK_JSON_KEY);
        // An absent or non-array value becomes an empty array, so the URI getters never see null.
        if (mClick == null) {
            mClick = new JSONArray();
        }
        mImpression = json.optJSONArray(IMPRESSION_JSON_KEY);
        if (mImpression == null) {
            mImpression = new JSONArray();
        }
    }

    /**
     * Converts the tracking information to URI representation.
     * @return the click tracker {@code Uri}s.
     */
    Uri[] getClickTrackerUris() {
        return JSONUtil.getUrisFromArray(mClick);
    }

    /**
     * Converts the tracking information to URI representation.
     * @return the impression tracker {@code Uri}s.
     */
    Uri[] getImpressionTrackerUris() {
        return JSONUtil.getUrisFromArray(mImpression);
    }

    /**
     * Each array is written as its JSON text, click first and then impression. readObject must
     * read them back in the same order.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        stream.writeObject(mClick.toString());
        stream.writeObject(mImpression.toString());
    }

    private void readObject(final ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        try {
            mClick = new JSONArray((String) stream.readObject());
            mImpression = new JSONArray((String) stream.readObject());
        }
        catch (JSONException jsonError) {
            // readObject can only throw IOException here, so malformed JSON is wrapped in one.
            throw new IOException(jsonError);
        }
    }

    @Override
    public String toString() {
        return "Click: " + mClick + "\tImpression: " + mImpression;
    }

}
