package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Handles rendering text in helvetica_lt_std_roman.otf
 *
 */
public class TextViewHelveticaRegular extends TextView {

    private static Typeface _customTypeface; // just reuse the same typeface object instead of creating a new one on each initialization

    private int _colorCode;

    // The constructor gets called from inside the inflator when this view is encountered
    public TextViewHelveticaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Applies the custom typeface and line spacing
    private void init() {
        // Set the font
        setTypeface(loadCustomTypeface(getContext()));
        // Multiplier 1.2 with no extra spacing: each line is 20% taller than the font's default
        // line height.
        setLineSpacing(0, 1.2f);
    }


    // Gets the color code
    public int getColorCode() {
        return _colorCode;
    }

    // Sets the color code
    public void setColorCode(int colorCode) {
        _colorCode = colorCode;
    }



    /**
     * @param c is the context needed to load the font from the assets
     * @return _customTypeface so the value is cached
     */

    public static Typeface loadCustomTypeface(Context c) {
        // Created once per process and shared by every instance; the check is not synchronized, so
        // it assumes calls come from the UI thread.
        if (_customTypeface == null) {
            // Throws at runtime if the font file is absent from the assets folder.
            _customTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/helvetica_lt_std_roman.otf");
        }
        return _customTypeface;
    }
}
