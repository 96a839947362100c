/*
 * Bridge object the IBW page calls: it hands the script URL to the page and turns the page's
 * success or error into listener calls.
 */
package me.polar.mediavoice;

import android.net.Uri;
import android.webkit.JavascriptInterface;

final class IBWJavaScript {
    private final Uri mUri;
    private final IBWJavaScriptListener mListener;

    IBWJavaScript(Uri uri, IBWJavaScriptListener listener) {
        mUri = uri;
        mListener = listener;
    }

    @JavascriptInterface
    public String getUriString() {
        return mUri.toString();
    }

    @JavascriptInterface
    public void onError() {
        mListener.onIBWError();
    }

    @JavascriptInterface
    public void onLoaded(String rawAdTag) {
        NativeAdTag tag = null;
        try {
            // Text that NativeAdTag rejects with IllegalArgumentException leads to no listener
            // call.
            tag = new NativeAdTag(rawAdTag);
        } catch (IllegalArgumentException exception) {
        }
        if (tag != null) {
            mListener.onIBWAdTag(tag);
        }
    }
}
