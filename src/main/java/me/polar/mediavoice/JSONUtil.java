/*
 * Static helpers that read values from org.json objects and arrays. The "required" getters throw
 * JSONException for missing, null or empty values; the others return null or skip entries instead.
 */
package me.polar.mediavoice;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JSONUtil {
    /**
     * isNull is true for both a missing key and JSON null, so both fail here. An empty string
     * fails too, with a message naming the key.
     */
    static String getRequiredString(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            throw new JSONException(key + " is null");
        }
        String result = json.getString(key);
        if (result.isEmpty()) {
            throw new JSONException(key + " is empty");
        }
        return result;
    }


    static double getRequiredDouble(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            throw new JSONException(key + " is null");
        }
        return json.getDouble(key);
    }


    /**
     * Returns null for a null object, a missing key, JSON null or an empty string, so callers test
     * for a single "absent" value.
     */
    static String getStringFromObject(JSONObject json, String key) {
        String result = null;

        if (json != null && !json.isNull(key)) {
            result = json.optString(key);
            if (result.isEmpty()) {
                result = null;
            }
        }

        return result;
    }


    static Uri[] getUrisFromArray(JSONArray json) {
        // Lookups are lenient: empty entries are skipped instead of failing the whole array.

        List<Uri> uris = new ArrayList<>();

        for (int i = 0, length = json.length(); i < length; ++i) {
            // Null and out-of-range entries become "" and are skipped. For example, ["x", null,
            // ""] yields one Uri.
            String uriString = json.isNull(i) ? "" : json.optString(i);
            if (!uriString.isEmpty()) {
                Uri clickUri = Uri.parse(uriString);
                if (clickUri != null) {
                    uris.add(clickUri);
                }
            }
        }

        return uris.toArray(new Uri[uris.size()]);
    }
}
