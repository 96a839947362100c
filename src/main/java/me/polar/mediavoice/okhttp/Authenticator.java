package me.polar.mediavoice.okhttp;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;

/**
 * Responds to authentication challenges from the remote web server
 * or proxy server.
 */
public interface Authenticator {
    /**
     * Returns a request that includes a credential to satisfy an
     * authentication challenge in {@code response}. Returns null if
     * the challenge cannot be satisfied.
     *
     * @param proxy    the proxy server that request the authentication.
     * @param response the response containing the challenge.
     */
    Request authenticate(Proxy proxy, Response response) throws IOException;

    /**
     * Returns a request that includes a credential to satisfy an
     * authentication challenge in {@code response}. Returns null if
     * the challenge cannot be satisfied.
     *
     * @param proxy    the proxy server that request the authentication.
     * @param response the response containing the challenge.
     */
    Request authenticateProxy(Proxy proxy, Response response) throws IOException;
}
