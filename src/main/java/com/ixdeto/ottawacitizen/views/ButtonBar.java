package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;

/**
 * Bar under the title bar showing the screen's title and a row of image buttons.
 */
public class ButtonBar extends RelativeLayout {

    private TextView _title;
    private LinearLayout _buttons;

    public ButtonBar(Context context) {
        this(context, null);
    }

    public ButtonBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated with this bar as root, so the layout's views become its children and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_buttonbar, this);
        _title = (TextView) findViewById(R.id.buttonBarTitle);
        _buttons = (LinearLayout) findViewById(R.id.buttonBarButtons);
    }

    /**
     * A null title (WebActivity started without one) shows an empty title.
     */
    public void setTitle(CharSequence title) {
        _title.setText(title);
    }

    /**
     * Buttons are appended in call order; lp sets each one's size and margins within the row.
     */
    public void addImageButton(ImageView button, LinearLayout.LayoutParams lp) {
        _buttons.addView(button, lp);
    }
}
