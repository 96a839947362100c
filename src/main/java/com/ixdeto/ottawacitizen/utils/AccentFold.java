package com.ixdeto.ottawacitizen.utils;

import java.text.Normalizer;

/**
 * Folds an accented letter to its plain letter, one code point for one: 'é' gives 'e'.
 */
public final class AccentFold {

    private AccentFold() {
    }

    /**
     * A code point that decomposes into a base character and combining marks only gives that base
     * character; any other code point is returned as it is.
     */
    public static int translate(int codePoint) {
        // NFD splits a precomposed letter: 'é' becomes 'e' followed by a combining acute accent.
        String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD);
        int base = decomposed.codePointAt(0);

        // Starts after the base, which takes two chars when it is a supplementary code point.
        for (int mark, i = Character.charCount(base); i < decomposed.length(); i += Character.charCount(mark)) {
            mark = decomposed.codePointAt(i);
            if (Character.getType(mark) != Character.NON_SPACING_MARK) {
                return codePoint;
            }
        }

        return base;
    }
}
