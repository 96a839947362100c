/*
 * Static helpers that join a string array with a separator and filter one through a predicate.
 */
package me.polar.mediavoice;

import java.util.ArrayList;

final class StringArray {
    private StringArray() {
    }

    static String join(final String[] array, final String separator) {
        // A null array yields null rather than an empty string.
        String result = null;
        if (array != null) {
            final StringBuilder builder = new StringBuilder();
            for (final String value : array) {
                // A separator is added only once something has been written, and null values add
                // nothing: with "," the array {null, "a"} gives "a", but {"a", null, "b"} gives
                // "a,,b".
                if (builder.length() > 0 && separator != null) {
                    builder.append(separator);
                }
                if (value != null) {
                    builder.append(value);
                }
            }
            result = builder.toString();
        }
        return result;
    }

    static interface Matcher {
        boolean match(final String s);
    }

    static String[] filter(final String[] sourceArray, final Matcher matcher) {
        final ArrayList<String> acceptedStrings = new ArrayList<String>();
        for (final String s : sourceArray) {
            if (matcher.match(s)) {
                acceptedStrings.add(s);
            }
        }
        // Matches keep their source order; with no matches the result is an empty array.
        return acceptedStrings.toArray(new String[acceptedStrings.size()]);
    }
}
