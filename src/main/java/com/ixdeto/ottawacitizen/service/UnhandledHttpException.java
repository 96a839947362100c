/*
 * Unchecked exception whose message combines the URL, status code and status text, for example
 * "Unhandled Http response for u: (404) Not Found".
 */
package com.ixdeto.ottawacitizen.service;

public class UnhandledHttpException extends java.lang.RuntimeException {

	/**
	 * Serializable version identifier
	 */
	private static final long serialVersionUID = 1074100522787809834L;

	public UnhandledHttpException(String url, int httpStatusCode, String httpStatusMessage) {
		super(String.format("Unhandled Http response for %s: (%d) %s",
				url, httpStatusCode, httpStatusMessage));
	}
}
