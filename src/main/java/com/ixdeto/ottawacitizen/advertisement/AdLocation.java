/*
 * String constants for an ad's place on the page, in short form; the private constructor keeps the
 * class from being instantiated.
 */
package com.ixdeto.ottawacitizen.advertisement;

/**
 * Ad location values
 */
public final class AdLocation {
	private AdLocation() {
	};

	public static final String TOP = "top";
	public static final String MIDDLE = "mid";
	public static final String BOTTOM = "bot";
}
