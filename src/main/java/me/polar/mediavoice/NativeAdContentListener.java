/*
 * Receives either the filled content or the failed request's property ID, URL and error.
 */
package me.polar.mediavoice;

import android.net.Uri;

interface NativeAdContentListener {
    void onFill(NativeAdContent ad);
    void onError(String propertyID, Uri url, Throwable error);
}
