/*
 * Holds the status code, message, ETag, max-age seconds and body stream of one HTTP reply, as
 * filled in by HttpRequest. Callers read getStream and then call close, which logs failures
 * instead of throwing.
 */
package com.ixdeto.ottawacitizen.http;

import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponse {
    public int code;
    public String message;
    public String etag;
    public long maxAge;


    private InputStream _stream;

    public void close() {
        try {
            _stream.close();
        } catch (IOException e) {
            Log.e("failed to close response stream", e);
        }
    }

    public InputStream getStream() {
        return _stream;
    }

    public void setStream(InputStream val) {
        _stream = val;
    }
}
