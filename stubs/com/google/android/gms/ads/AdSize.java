// Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not rebuilt): a width and height.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height) {
		_width = width;
		_height = height;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AdSize && ((AdSize) other)._width == _width && ((AdSize) other)._height == _height;
	}

	@Override
	public int hashCode() {
		return 31 * _width + _height;
	}

	@Override
	public String toString() {
		return _width + "x" + _height;
	}
}
