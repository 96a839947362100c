package me.polar.mediavoice;

import android.content.Context;

import java.io.Serializable;

/**
 * A unique identifier that describes an {@code NativeAd} placement.
 * This class is sealed.
 */
public abstract class NativeAdUnit implements Serializable {

    /**
     * The abstract methods are package-private, so only classes in this package can implement
     * them. That is what "sealed" means here. NativeAdRequest stores the Cancellable returned by
     * fetchTag, and cancel() cancels it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Makes a copy of this {@code NativeAdUnit} to use when requesting {@code NativeAd}s.
     * @return the copy of this instance.
     */
    abstract NativeAdUnit copy();

    /**
     * A unique identifier for the {@code NativeAdUnit}, used for analytics
     * (see {@link #analyticsLevel1()} and {@link #analyticsLevel2()}).
     * @return this {@code NativeAdUnit}'s unique ID.
     */
    abstract String analyticsID();

    /**
     * The level 1 identifier sent to analytics services.
     * @return a level 1 identifier.
     */
    abstract String analyticsLevel1();

    /**
     * The level 2 identifier sent to analytics services.
     * @return a level 2 identifier.
     */
    abstract String analyticsLevel2();

    /**
     * Fetches an ad tag from the server.
     * @param listener the {@code NativeAdTagListener} to be notified of outcome.
     * @param context the {@code Context} to be used with android APIs.
     * @param correlation a correlation descriptor, used for grouping requests.
     * @param log the {@code Log} to use for recording messages.
     * @return a {@code Cancellable} for the request.
     */
    abstract Cancellable fetchTag(NativeAdTagListener listener, Context context,
                                  NativeAdCorrelation correlation, Log log);

}
