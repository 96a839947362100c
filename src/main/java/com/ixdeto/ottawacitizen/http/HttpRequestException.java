/*
 * Unchecked exception for failed HTTP fetches: either an underlying cause tagged with the URI, or
 * a status code and message for a URL.
 */
package com.ixdeto.ottawacitizen.http;

import android.net.Uri;

public class HttpRequestException extends RuntimeException {
    private static final long serialVersionUID = -5691054180651394892L;

    public HttpRequestException(Uri uri, Throwable e) {
        super(String.format("failed to fetch %s", uri), e);
    }

    public HttpRequestException(String url, int code, String message) {
        super(String.format("Request for %s returned unhandled result: %s (%d)", url, message, code));
    }
}
