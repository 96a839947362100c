/*
 * Text view that, when constructed, applies a bold font from the app's assets and 1.2 times line
 * spacing. It also stores an int color code that it never reads itself. loadCustomTypeface caches
 * the font statically, so the asset is read once per process and shared with callers such as the
 * native ad label.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHelveticaBold extends TextView
{
	private static Typeface _customTypeface;

	private int _colorCode;

	public TextViewHelveticaBold(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// load helvetica fonts
		Typeface tf = loadCustomTypeface(this.getContext());
		setTypeface(tf);
		setLineSpacing(0f, 1.2f);
	}

	public int getColorCode()
	{
		return _colorCode;
	}

	public void setColorCode(int colorCode)
	{
		this._colorCode = colorCode;
	}

	public static Typeface loadCustomTypeface(Context c)
	{
		if (_customTypeface == null)
		{
			AssetManager am = c.getAssets();
			// This is the same asset path that StoryListAdapter loads directly for story and
			// gallery titles.
			_customTypeface = Typeface.createFromAsset(am, "fonts/helvetica_lt_std_bold.otf");
		}
		return _customTypeface;
		
	}

}
