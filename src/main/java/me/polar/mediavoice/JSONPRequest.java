/*
 * Runs one JSONP request inside a hidden WebView and reports the parsed result or an error to a
 * Completion. start() posts WebView setup to the main thread and returns a Cancellable at once.
 * The WebView loads the inline HTML page, which asks the JSONPJavaScript bridge for the request
 * URI and callback name, injects a script tag for that URI, and reports back through the bridge.
 * Every outcome, and every cancel, queues closeWebView(), so the WebView is torn down on the main
 * thread. The instance lock and mIsCancelled coordinate cancel() with the pending setup runnable.
 */
package me.polar.mediavoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

final class JSONPRequest {
    /**
     * The bridge is registered under this name, and the same constant is concatenated into HTML as
     * the argument bound to `java`, so the page and addJavascriptInterface always agree on it.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "mediavoice_native_jsonp";
    private final Context mContext;
    private final Completion mCompletion;
    private final Uri mUri;
    private final String mCallback;
    /**
     * Assigned by the setup runnable and swapped back to null by closeWebView(), both on the main
     * thread.
     */
    private WebView mWebView = null;
    /**
     * Written only while holding the instance lock, which the setup runnable also takes before
     * building the WebView.
     */
    private boolean mIsCancelled = false;


    JSONPRequest(Context context, Uri uri, String callback, Completion completion) {
        mContext = context;
        mUri = uri;
        mCallback = callback;
        mCompletion = completion;
    }


    /**
     * The WebView is created on the main looper rather than the calling thread, so the returned
     * Cancellable can be used before any WebView exists.
     */
    Cancellable start() {
        final Context context = mContext;
        final Completion completion = mCompletion;

        final Uri uri = mUri;
        final String callback = mCallback;

        // Each callback queues the teardown before forwarding anything, so the WebView is released
        // even when the request was cancelled and the Completion is never called.
        final JSONPJavaScript.Listener jsListener = new JSONPJavaScript.Listener() {
            @Override
            public void onSuccess(JSONObject object) {
                closeWebView();
                if (!mIsCancelled) {
                    completion.onSuccess(object);
                }
            }

            @Override
            public void onSuccess(JSONArray array) {
                closeWebView();
                if (!mIsCancelled) {
                    completion.onSuccess(array);
                }
            }

            @Override
            public void onError(String description) {
                closeWebView();
                if (!mIsCancelled) {
                    completion.onError(description);
                }
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            public void run() {
                // This lock pairs with the one in cancel(). If cancel() got it first, no WebView
                // is built. Otherwise the close that cancel() posts is queued on the same main
                // looper behind this runnable, so it finds mWebView set and destroys it.
                synchronized (JSONPRequest.this) {
                    if (mIsCancelled) {
                        return;
                    }

                    WebView webView = new WebView(context);
                    // Held until the request finishes or is cancelled.
                    mWebView = webView;
                    WebSettings settings = webView.getSettings();
                    // JavaScript is required for the page's inline script. The settings that
                    // follow turn off caching, content and file access, geolocation and form
                    // saving; the page runs only its own script and the one remote script.
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    settings.setAllowContentAccess(false);
                    settings.setAllowFileAccess(false);
                    // The file-URL settings exist only from Jelly Bean on, and setSavePassword is
                    // called only below Jelly Bean MR2.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        settings.setAllowFileAccessFromFileURLs(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                    }
                    settings.setGeolocationEnabled(false);
                    settings.setSaveFormData(false);
                    settings.setDefaultTextEncodingName("utf-8");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        settings.setSavePassword(false);
                    }

                    webView.addJavascriptInterface(
                            new JSONPJavaScript(jsListener, uri, callback),
                            JAVASCRIPT_INTERFACE_NAME
                    );

                    // The page comes from the HTML constant with no base URL, so the injected
                    // script tag is the only network load.
                    webView.loadDataWithBaseURL(null, HTML, "text/html", "UTF-8", null);
                }
            }
        });

        return new Cancellable() {
            @Override
            public void cancel() {
                synchronized (JSONPRequest.this) {
                    mIsCancelled = true;
                }
                closeWebView();
            }
        };
    }


    /**
     * Can be called from any thread and more than once, for example by a result callback and then
     * by cancel(). Only the first queued run finds a WebView; later runs see null and do nothing.
     * Teardown removes the bridge, blanks the page and then destroys the view.
     */
    private void closeWebView() {
        // Closing the WebView is queued on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebView;
                mWebView = null;

                if (webView != null) {
                    webView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
                    webView.loadUrl("about:blank");
                    webView.destroy();
                }
            }
        });
    }


    /**
     * Receives one parsed JSON object or array, or a text description of a failure.
     */
    interface Completion {
        void onSuccess(JSONObject object);

        void onSuccess(JSONArray array);

        void onError(String description);
    }


    /**
     * The page's script defines a global function under the callback name, then appends a script
     * tag whose src is the URI. The JSONP response calls that function, which passes
     * JSON.stringify of its argument to java.onResponse. A 30000 ms timer calls java.onTimeout
     * instead. The done flag lets only the first of the two reach Java. The readyState check runs
     * onReady at once if DOMContentLoaded has already fired.
     */
    private static final String HTML =
            "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "  <head>\n" +
                    "    <meta charset=\"utf-8\">\n" +
                    "    <title>JSONP</title>\n" +
                    "    <script type=\"text/javascript\">\n" +
                    "(function(window, document, java) {\n" +
                    "  \"use strict\";\n" +
                    "  var onReady = function() {\n" +
                    "    var uri = java.getUri();\n" +
                    "    var callback = java.getCallback();\n" +
                    "    var done = false;\n" +
                    "    var timer = null;\n" +
                    "    window[callback] = function(obj) {\n" +
                    "      if (timer) {\n" +
                    "        window.clearTimeout(timer);\n" +
                    "        timer = null;\n" +
                    "      }\n" +
                    "      if (done) {\n" +
                    "        return;\n" +
                    "      }\n" +
                    "      done = true;\n" +
                    "      java.onResponse(JSON.stringify(obj));\n" +
                    "    };\n" +
                    "    var requestScript = document.createElement(\"SCRIPT\");\n" +
                    "    requestScript.src = uri;\n" +
                    "    document.body.appendChild(requestScript);\n" +
                    "    timer = window.setTimeout(function() {\n" +
                    "      timer = null;\n" +
                    "      if (done) {\n" +
                    "        return;\n" +
                    "      }\n" +
                    "      done = true;\n" +
                    "      java.onTimeout();\n" +
                    "    }, 30000);\n" +
                    "  };\n" +
                    "  if (document.readyState === \"complete\") {\n" +
                    "    onReady();\n" +
                    "  } else {\n" +
                    "    document.addEventListener(\"DOMContentLoaded\", onReady);\n" +
                    "  }\n" +
                    "})(window, document, " + JAVASCRIPT_INTERFACE_NAME + ");\n" +
                    "    </script>\n" +
                    "  </head>\n" +
                    "  <body>\n" +
                    "  </body>\n" +
                    "</html>\n";
}
