package me.polar.mediavoice.okhttp;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Receives the response from a server.
 * <p/>
 * <p>Implementations of this interface are used to receive HTTP response
 * data from a web server.  For each <code>Call</code>, only one of its
 * <code>Callback</code> methods is called.
 */
public interface Callback {

    /**
     * Called when the HTTP response was successfully returned by the remote
     * server.
     */
    void onResponse(final Response response) throws IOException;

    /**
     * This method is invoked when a call does not have a response.
     * This is typically due to an unexpected exception.
     */
    void onFailure(final Request request, final IOException e);
}
