/*
 * Lays out a plain string with a StaticLayout that is rebuilt on every measure and painted by
 * onDraw. While collapsed with more lines than the limit, it rebuilds the layout from the cut text
 * plus the suffix. Each setter and expand or collapse requests a layout and a redraw, because
 * _layout changes only in onMeasure and onDraw paints whatever layout the last measure left.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text view that, while collapsed, shows at most maxLines lines, the last one cut to end with the
 * ellipsis and the "more" text. Expanded, it shows all of the text.
 */
public class TextViewMultilineEllipse extends View {

    private final TextPaint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String _text = "";
    private String _ellipsis = "";
    private String _ellipsisMore = "";
    /**
     * With no limit set, no text is ever cut, whatever its length.
     */
    private int _maxLines = Integer.MAX_VALUE;
    private boolean _expanded;
    private Layout _layout;

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        _text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(int px) {
        _paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        _maxLines = maxLines;
        requestLayout();
        invalidate();
    }

    public void setEllipsis(String ellipsis) {
        _ellipsis = ellipsis;
        requestLayout();
        invalidate();
    }

    public void setEllipsisMore(String ellipsisMore) {
        _ellipsisMore = ellipsisMore;
        requestLayout();
        invalidate();
    }

    public boolean getIsExpanded() {
        return _expanded;
    }

    public void expand() {
        _expanded = true;
        requestLayout();
        invalidate();
    }

    public void collapse() {
        _expanded = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());

        _layout = makeLayout(_text, textWidth);
        if (!_expanded && _layout.getLineCount() > _maxLines) {
            // Keep the lines before the last one shown, and as much of the last one as leaves
            // room for the ellipsis and the "more" text.
            String suffix = _ellipsis + _ellipsisMore;
            int lineStart = _layout.getLineStart(_maxLines - 1);
            int lineEnd = _layout.getLineEnd(_maxLines - 1);
            // breakText counts the characters, from lineStart, that fit in the width left once the
            // suffix is measured. Adding that count to lineStart turns it into an offset in the
            // whole text.
            int end = lineStart + _paint.breakText(_text, lineStart, lineEnd, true,
                    textWidth - _paint.measureText(suffix), null);
            // Whitespace just before the cut is dropped, so the suffix follows the last word and
            // not a space.
            while (end > lineStart && Character.isWhitespace(_text.charAt(end - 1))) {
                end--;
            }
            // The layout is rebuilt from the cut text plus the suffix, so the height measured
            // below is that of the shortened text.
            _layout = makeLayout(_text.substring(0, end) + suffix, textWidth);
        }

        int height = _layout.getHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most height spec override the text's own height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the padding offset from carrying over to later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        _layout.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("deprecation")
    private Layout makeLayout(String text, int width) {
        return new StaticLayout(text, _paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
