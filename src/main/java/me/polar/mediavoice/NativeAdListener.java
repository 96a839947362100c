package me.polar.mediavoice;

/**
 * An interface for getting notified of server response for requests for {@code NativeAd}s.
 */
public interface NativeAdListener {

    /**
     * Called when an ad has been loaded.
     *
     * @param ad the {@code NativeAd} that was loaded.
     */
    void onFill(NativeAd ad);

    /**
     * Called when an ad fails to load.
     *
     * @param error an immutable error descriptor.
     */
    void onError(NativeAdError error);

}
