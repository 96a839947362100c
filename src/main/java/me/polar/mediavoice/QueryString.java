package me.polar.mediavoice;

import android.net.Uri;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * Builds a URL query string from the string properties of a Properties object.
 */
final class QueryString {

    private QueryString() {
    }

    /**
     * Returns the "key=value" pairs joined with "&", keys sorted, keys and values encoded; an empty
     * string when there are no string properties.
     */
    static String fromProperties(Properties properties) {
        // stringPropertyNames includes defaults and skips entries whose key or value is not a
        // String.
        Set<String> names = properties.stringPropertyNames();
        String[] keys = names.<String>toArray(new String[names.size()]);
        // Sorted so the same properties always give the same string, whatever order the table
        // holds them in.
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key: keys) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            // Uri.encode escapes '&' and '=', so neither a key nor a value can split a pair.
            builder.append(Uri.encode(key)).append("=").append(Uri.encode(properties.getProperty(key)));
        }
        return builder.toString();
    }
}
