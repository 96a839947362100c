package com.ixdeto.ottawacitizen.cache;

import java.io.InputStream;

/**
 * Turns the stored bytes of a response into the model a service call hands to its callback.
 */
public interface FeedToObjectConverter<T> {
	/**
	 * Reads the bytes in data to build one model of type T.
	 */
	T convert(InputStream data);
}
