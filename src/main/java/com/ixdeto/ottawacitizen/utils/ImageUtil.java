/*
 * Builds image request URLs by appending width, height, scale mode and fill color query parameters
 * to a base URL and then passing the result through Tools.urlEncode. The setters change what later
 * URLs contain. One variant takes explicit sizes, while the other reads the size of the view once
 * from its layout params and reuses it.
 */
package com.ixdeto.ottawacitizen.utils;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageUtil {

    private final transient View _view;
    /**
     * Fill color sent as the fill parameter unless setFillColor changes it.
     */
    private String _color = "000000";
    private String _scaleMode = "scale";
    private boolean _useHeight = true;
    private boolean _useWidth = true;
    /**
     * Set by the first qualifyUrl(String) call; later layout changes to the view are not picked
     * up.
     */
    private transient boolean _hasImageDimensions;
    private transient int _imageWidth;
    private transient int _imageHeight;

    public ImageUtil(View view) {
        this._view = view;
    }

    public void setFillColor(String color) {
        this._color = color;
    }

    public void setScaleMode(String scaleMode) {
        this._scaleMode = scaleMode;
    }

    public void setUseHeight(boolean useHeight) {
        this._useHeight = useHeight;
    }

    public void setUseWidth(boolean useWidth) {
        this._useWidth = useWidth;
    }

    /**
     * _useHeight is not consulted here; a height below 1 drops the height and forces mode=scale.
     * Example: width 620, height 0 gives "?width=620&mode=scale&fill=000000".
     */
    public String qualifyUrl(CharSequence baseUrl, int width, int height) {
    	ParameterList params = new ParameterList();
    	if (_useWidth) {
    		params.add("width", Integer.toString(width));
    	}
    	if (height < 1) {
    	    params.add("mode", "scale");
    	} else {
            params.add("height", Integer.toString(height));
            params.add("mode", _scaleMode);
    	}

    	params.add("fill", _color);

        String url = baseUrl + params.toString();
    	
    	return Tools.urlEncode(url);
    }

    public String qualifyUrl(String imageUrl) {
    	if (!_hasImageDimensions) {
    		ViewGroup.LayoutParams layoutParams = _view.getLayoutParams();
    		// Layout params can hold MATCH_PARAMENT or WRAP_CONTENT (-1 or -2) instead of pixels;
    		// those values are sent as they are.
    		_imageWidth = layoutParams.width;
    		_imageHeight = layoutParams.height;
    		_hasImageDimensions = true;
    	}
    	
    	ParameterList params = new ParameterList();
    	if (_useWidth) {
    		params.add("width", Integer.toString(_imageWidth));
    	}
    	if (_useHeight) {
    		params.add("height", Integer.toString(_imageHeight));
    	}
    	params.add("mode", _scaleMode);
    	
    	params.add("fill", _color);
    	
    	return Tools.urlEncode(imageUrl + params.toString());
    }
    
    /**
     * Keeps parameters in insertion order and keeps duplicate names; values are not escaped here.
     */
    private class ParameterList extends ArrayList<Pair<String, String>> {

        private static final long serialVersionUID = -709108525393551643L;

        public void add(String name, String value) {
            super.add(new Pair<String, String>(name, value));
        }
        
        @Override
		public String toString() {
            StringBuilder output = new StringBuilder();
            for (Pair<String, String> param : this) {
                // The first pair gets "?" and later pairs "&"; an empty list yields "", leaving
                // the URL unchanged.
                if (output.length() == 0) {
                    output.append("?");
                } else {
                    output.append("&");
                }
                output.append(String.format("%s=%s", param.first, param.second));
            }
            return output.toString();
        }
    }

}
