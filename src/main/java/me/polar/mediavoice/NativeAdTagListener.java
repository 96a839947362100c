package me.polar.mediavoice;

import android.net.Uri;

interface NativeAdTagListener {

    /**
     * Called when the response passes basic validation and can be used to start
     * the content request.
     *
     * @param tag includes info needed to form the content request URL.
     */
    void onFill(NativeAdTag tag);

    /**
     * Called when an error occurs in an {@code NativeAdTag} request.
     *
     * @param description human-readable description of the error.
     * @param uri URI of the failed request.
     * @param cause an optional {@code Throwable} that caused the error.
     */
    void onError(String description, Uri uri, Throwable cause);

}
