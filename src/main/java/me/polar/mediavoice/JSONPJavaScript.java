/*
 * Bridge object for a JSONP page: it supplies the request URI and callback name, and turns the
 * page's response or timeout into at most one listener call.
 */
package me.polar.mediavoice;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

final class JSONPJavaScript {
    private final Listener mListener;
    private final Uri mUri;
    private final String mCallback;
    /**
     * Set by whichever of onResponse or onTimeout runs first; every later call is ignored.
     */
    private boolean mCompleted = false;

    interface Listener {
        void onSuccess(JSONObject json);
        void onSuccess(JSONArray json);
        void onError(String description);
    }

    JSONPJavaScript(Listener listener, Uri uri, String callback) {
        mListener = listener;
        mUri = uri;
        mCallback = callback;
    }

    @JavascriptInterface
    public String getUri() {
        return mUri.toString();
    }

    @JavascriptInterface
    public String getCallback() {
        return mCallback;
    }

    @JavascriptInterface
    public void onResponse(String response) {
        if (!mCompleted) {
            mCompleted = true;
            if ((response != null) && !response.isEmpty()) {
                JSONObject objectJSON = null;
                try {
                    // The text is tried as a JSON object first, then as an array: "{...}" reaches
                    // the object overload, "[...]" the array one, and anything else, such as plain
                    // text, becomes an error.
                    objectJSON = new JSONObject(response);
                } catch (Exception exception) {
                }
                if (objectJSON != null) {
                    mListener.onSuccess(objectJSON);
                } else {
                    JSONArray arrayJSON = null;
                    try {
                        arrayJSON = new JSONArray(response);
                    } catch (Exception exception) {
                    }
                    if (arrayJSON != null) {
                        mListener.onSuccess(arrayJSON);
                    } else {
                        mListener.onError("JSONP response is not an object or an array");
                    }
                }
            } else {
                // A null or empty response counts as an error rather than an empty object.
                mListener.onError("Empty response");
            }
        }
    }

    @JavascriptInterface
    public void onTimeout() {
        if (!mCompleted) {
            mCompleted = true;
            mListener.onError("JSONP timeout");
        }
    }
}
