package com.ixdeto.ottawacitizen.views;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span drawing its text in a given typeface, such as the Helvetica faces loaded from assets.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface _typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        _typeface = typeface;
    }

    /**
     * Text appended to the builder after this call is drawn in the typeface. The span opened by
     * the previous call ends where this one starts.
     */
    public static void putNextSpan(SpannableStringBuilder builder, Typeface typeface) {
        int end = builder.length();
        // Only a span touching the current end can be the one still open.
        for (CustomTypefaceSpan open : builder.getSpans(end, end, CustomTypefaceSpan.class)) {
            // Spans ending earlier were closed by a previous call.
            if (builder.getSpanEnd(open) == end) {
                int start = builder.getSpanStart(open);
                if (start == end) {
                    // Nothing was appended since it was opened
                    builder.removeSpan(open);
                } else {
                    // Made exclusive so later appends no longer extend it. After "Promoted: " the
                    // bold span is fixed at 0 to 10 and the next starts at 10.
                    builder.setSpan(open, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // An inclusive span of length zero grows with each append at its position
        builder.setSpan(new CustomTypefaceSpan(typeface), end, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(_typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(_typeface);
    }
}
