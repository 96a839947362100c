/*
 * An immutable value handed to NativeAdListener.onError, holding a readable description that
 * toString returns, the URI that failed, which can be null, and an optional cause.
 */
package me.polar.mediavoice;

import android.net.Uri;

public final class NativeAdError {

    private final String mDescription;
    private final Uri mUri;
    private final Throwable mCause;

    NativeAdError(String description, Uri uri, Throwable cause) {
        mDescription = description;
        mUri = uri;
        mCause = cause;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    public Uri getUri() {
        return mUri;
    }

    public Throwable getCause() {
        return mCause;
    }

}
