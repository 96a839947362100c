/*
 * Converts density-independent pixel values to whole pixels using the display density of the given
 * Resources; fractional results are truncated, not rounded.
 */
package com.ixdeto.ottawacitizen.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DipConverter {

    private final  Resources _resources;
    
    public DipConverter(Resources resources){
    	_resources = resources;
    }
	
	public int dipToPixels(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, _resources.getDisplayMetrics());
    }

}
