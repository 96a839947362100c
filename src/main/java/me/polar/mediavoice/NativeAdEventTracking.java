package me.polar.mediavoice;

import android.content.Context;

/**
 * Implementations return a Stoppable for work that continues asynchronously. NativeAdEvent skips a
 * null return.
 */
interface NativeAdEventTracking {

    /**
     * An asynchronous event tracking operation. Executed in
     * a worker thread.
     *
     * @param context the {@code Context} used by an {@code NativeAd}.
     * @param event the {@code NativeAdEvent} to be tracked.
     * @return a {@code Stoppable} that can stop the tracking operation.
     *
     */
    Stoppable trackEvent(Context context, NativeAdEvent event);

}
