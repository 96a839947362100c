/*
 * Fetches a native ad tag by running the unit's script URL inside a hidden WebView. fetchTag posts
 * work to the main thread that builds a locked-down WebView, exposes an IBWJavaScript bridge and
 * loads the HTML page; the page loads the script, captures what it passes to document.write and
 * reports back through the bridge. The bridge's listener closes the WebView and forwards the
 * result unless cancelled, and the returned Cancellable sets the cancel flag and closes the
 * WebView. mWebView is only read or changed inside runnables posted to the main looper.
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An IBW ad unit.
 */
public final class IBWAdUnit extends NativeAdUnit {
    /**
     * Name under which the bridge object is visible to the page's script; the HTML below refers to
     * it by this same name.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "mediavoice_native_ibw";
    /**
     * Once the document is ready, the page replaces document.write so the ad script's output is
     * appended to a string, then injects a script tag whose src comes from getUriString. On load
     * it sends the collected text to onLoaded, on error it calls onError; didFinish lets only the
     * first of these through.
     */
    private static final String HTML = ""
        +"<!DOCTYPE html>\n"
        +"<html>\n"
        +"  <head>\n"
        +"    <meta charset=\"utf-8\">\n"
        +"    <title>IBW</title>\n"
        +"    <script type=\"text/javascript\">\n"
        +"(function(window, document, "+JAVASCRIPT_INTERFACE_NAME+") {\n"
        +"  \"use strict\";\n"
        +"  var onReady;\n"
        +"  onReady = function() {\n"
        +"    var loadIBWAd;\n"
        +"    loadIBWAd = function(url) {\n"
        +"      var script, rawAdTag, didFinish, onIBWLoad, onIBWError;\n"
        +"      didFinish = false;\n"
        +"      rawAdTag = \"\";\n"
        +"      onIBWLoad = function() {\n"
        +"        if (didFinish) {\n"
        +"          return;\n"
        +"        }\n"
        +"        didFinish = true;\n"
        +"        "+JAVASCRIPT_INTERFACE_NAME+".onLoaded(rawAdTag);\n"
        +"      };\n"
        +"      onIBWError = function() {\n"
        +"        if (didFinish) {\n"
        +"          return;\n"
        +"        }\n"
        +"        didFinish = true;\n"
        +"        "+JAVASCRIPT_INTERFACE_NAME+".onError();\n"
        +"      };\n"
        +"      document.write = function(line) {\n"
        +"        if (typeof(line) === \"string\") {\n"
        +"          rawAdTag += line;\n"
        +"        }\n"
        +"      };\n"
        +"      script = document.createElement(\"script\");\n"
        +"      script.type = \"text/javascript\";\n"
        +"      script.src = url;\n"
        +"      script.onload = onIBWLoad;\n"
        +"      script.onerror = onIBWError;\n"
        +"      document.body.appendChild(script);\n"
        +"    };\n"
        +"    loadIBWAd("+JAVASCRIPT_INTERFACE_NAME+".getUriString());\n"
        +"  };\n"
        +"  if (document.readyState === \"complete\") {\n"
        +"    onReady();\n"
        +"  } else {\n"
        +"    document.addEventListener(\"DOMContentLoaded\", onReady);\n"
        +"  }\n"
        +"})(window, document, "+JAVASCRIPT_INTERFACE_NAME+");\n"
        +"    </script>\n"
        +"  </head>\n"
        +"  <body>\n"
        +"  </body>\n"
        +"</html>\n";

    private static final long serialVersionUID = 1L;

    private String mUnitID;
    private Uri mUri;
    /**
     * The live WebView while a fetch is in progress, null otherwise.
     */
    private WebView mWebView = null;
    /**
     * Set only by cancel and never cleared; it stops a pending WebView from being created and
     * suppresses listener callbacks.
     */
    private boolean mIsCancelled = false;

    /**
     * Constructor.
     */
    public IBWAdUnit(
            String unitID,
            Uri uri) {
        super();
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            throw new IllegalArgumentException("uri has no scheme");
        }
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IllegalArgumentException("uri scheme must be http or https");
        }
        if (unitID == null) {
            throw new IllegalArgumentException("unitID is null");
        }
        if (unitID.isEmpty()) {
            throw new IllegalArgumentException("unitID is empty");
        }
        mUnitID = unitID;
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getUnitID() {
        return mUnitID;
    }

    @Override
    NativeAdUnit copy() {
        return new IBWAdUnit(
            mUnitID,
            mUri
        );
    }

    @Override
    Cancellable fetchTag(
        final NativeAdTagListener listener,
        final Context context,
        NativeAdCorrelation correlation,
        Log log) {
        final IBWJavaScriptListener jsListener = new IBWJavaScriptListener() {
                @Override
                public void onIBWAdTag(NativeAdTag tag) {
                    // Closing comes before the cancel check so the WebView is released even when
                    // the result is dropped.
                    closeWebView();
                    if (!mIsCancelled) {
                        listener.onFill(tag);
                    }
                }
                @Override
                public void onIBWError() {
                    closeWebView();
                    if (!mIsCancelled) {
                        listener.onError("IBW ad server failed", mUri, null);
                    }
                }
            };
        // WebView must be created and used on the main thread, so all WebView work is posted to
        // the main looper and fetchTag returns right away.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            public void run() {
                // If cancel ran before this post was handled, no WebView is created.
                if (!mIsCancelled) {
                    WebView webView = new WebView(context);
                    mWebView = webView;
                    WebSettings settings = webView.getSettings();
                    // JavaScript is required for the page's loader script; the other settings turn
                    // off caching, file and content access, geolocation and form or password
                    // saving.
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    settings.setAllowContentAccess(false);
                    settings.setAllowFileAccess(false);
                    // These two setters exist only from API 16, and setSavePassword is only called
                    // below API 18.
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
                    // The bridge is added before loading, so the page's script can call
                    // getUriString as soon as it runs.
                    webView.addJavascriptInterface(
                        new IBWJavaScript(mUri, jsListener),
                        JAVASCRIPT_INTERFACE_NAME
                    );
                    // With a null base URL the page is loaded as about:blank.
                    webView.loadDataWithBaseURL(
                        null,
                        HTML,
                        "text/html",
                        "UTF-8",
                        null
                    );
                }
            }
        });
        return new Cancellable() {
            @Override
            public void cancel() {
                // The flag is set before closing so a result arriving meanwhile is dropped.
                mIsCancelled = true;
                closeWebView();
            }
        };
    }

    /**
     * Posts teardown to the main thread; it takes the field and clears it first, so repeated calls
     * from cancel and the listener destroy the WebView only once.
     */
    private void closeWebView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebView;
                mWebView = null;
                if (webView != null) {
                    webView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
                    // The bridge is removed and a blank page loaded before destroy, so the page
                    // can no longer reach the Java object.
                    webView.loadUrl("about:blank");
                    webView.destroy();
                }
            }
        });
    }

    // Serializable
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the unit ID and the URI's string form are written; the WebView and cancel flag are
        // not, so a deserialized unit starts with no WebView and mIsCancelled false.
        out.writeObject(mUnitID);
        out.writeObject(mUri.toString());
    }

    // Serializable
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mUnitID = (String)in.readObject();
        // The URI is rebuilt by parsing its string; the constructor's checks are not repeated
        // here.
        mUri = Uri.parse((String)in.readObject());
    }

    @Override
    public String toString() {
        return "IBWAdUnit"
            +"\tUnit ID: "+mUnitID
            +"\tUri: "+mUri;
    }

    @Override
    String analyticsID() {
        return "ibw";
    }

    @Override
    String analyticsLevel1() {
        return "default";
    }

    @Override
    String analyticsLevel2() {
        return mUnitID;
    }
}
