package me.polar.mediavoice.okhttp.internal;


import java.io.IOException;
import java.net.CacheRequest;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.CacheStrategy;

/**
 * OkHttp's internal cache interface.
 */
public interface InternalCache {
    Response get(Request request) throws IOException;

    /**
     * The response body is written to the cache through the returned CacheRequest.
     */
    CacheRequest put(Response response) throws IOException;

    /**
     * Remove any cache entries for the supplied {@code request}.
     */
    void remove(Request request) throws IOException;

    /**
     * Handles a conditional request hit by updating the stored cache response with the headers from
     * {@code network}.
     */
    void update(Response cached, Response network) throws IOException;

    /**
     * Statistics hooks for conditional hits and for each strategy chosen.
     */
    void trackConditionalCacheHit();

    void trackResponse(CacheStrategy cacheStrategy);
}
