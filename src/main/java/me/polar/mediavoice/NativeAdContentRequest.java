/*
 * Fetches one ad creative as JSON over HTTPS and turns it into a NativeAdContent, then reports the
 * result to the listener through onFill or onError. The constructor sets up a client for this
 * request with 10-second timeouts and attaches the disk cache that all instances share. start
 * builds the URL from the host and instance and enqueues the call, and OkHttp's callback thread
 * then runs handleResponse or handleFailure. Each failure path ends in handleFailure, and both it
 * and the success path check the volatile cancellation flag, so a cancel from another thread keeps
 * any later result from reaching the listener.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a request for an {@code NativeAdContent}. Used by {@code NativeAdRequest}.
 */
class NativeAdContentRequest implements Cancellable {

    /**
     * The cache directory is this name inside the app's cache directory, so every instance opens
     * the same one.
     */
    private static final String HTTP_CACHE_NAME = "me.polar.mediavoice.NativeAdContentRequest.http";
    /**
     * This is the byte limit handed to the OkHttp Cache: 1,000,000 in decimal, not 1,048,576.
     */
    private static final long HTTP_CACHE_SIZE = 1L * 1000L * 1000L; // 1 MB
    /**
     * Connect, read and write each get this limit separately, so one request as a whole can run
     * longer than 10 seconds.
     */
    private static final long HTTP_TIMEOUT_SECONDS = 10L;

    private static final String TAG = "NativeAdContentRequest";

    private final Context mContext;
    /**
     * This becomes the last path segment of the creative URL.
     */
    private final String mInstance;
    private final String mHost;
    private final NativeAdContentListener mListener;
    private final Log mLog;

    /**
     * The one cache on that directory, opened by the first request and shared by the rest. Guarded
     * by the class.
     */
    private static Cache sHttpCache = null;

    /**
     * Each request owns its own client. Only the cache is shared between requests.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * start sets this and cancel clears it; while it is null, cancel only sets the flag.
     */
    private Call mCall = null;
    /**
     * It is volatile because cancel writes it on the caller's thread while OkHttp's callback
     * thread reads it.
     */
    private volatile boolean mIsCancelled = false;

    NativeAdContentRequest(Context context, String instance, String host,
                           NativeAdContentListener listener, Log log) {
        mContext = context;
        mInstance = instance;
        mHost = host;
        mListener = listener;
        mLog = log;

        mHttpClient.setConnectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mHttpClient.setWriteTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        Cache cache = null;
        // Locking on the class keeps two requests built at once from both creating a Cache on the
        // same directory. An IOException leaves the field null, so this request runs uncached and
        // a later constructor tries again.
        synchronized (NativeAdContentRequest.class) {
            try {
                if (sHttpCache == null) {
                    File cacheDIR = new File(mContext.getCacheDir().getPath(), HTTP_CACHE_NAME);
                    sHttpCache = new Cache(cacheDIR, HTTP_CACHE_SIZE);
                }
            } catch (IOException e) {}
            // The static field is read under the same lock as its write.
            cache = sHttpCache;
        }
        // It is null only when creating the cache failed, and the client then sends requests
        // without a cache.
        if (cache != null) {
            mHttpClient.setCache(cache);
        }
    }

    void start() {
        Uri uri = new Uri.Builder().scheme("https").authority(mHost)
                .encodedPath("/nativeads/v1.4.0/json/creative/").appendPath(mInstance).build();
        mLog.d(TAG, "start\tinstance: " + mInstance + "\turi: " + uri);

        final Request request = new Request.Builder()
                .url(uri.toString())
                .header("User-Agent", getUserAgent())
                .build();

        // The local reference is enqueued, so cancel clearing mCall at the same moment does not
        // affect this call.
        final Call theCall = mHttpClient.newCall(request);
        mCall = theCall;
        // enqueue returns at once, and both callbacks, and so the listener, run on OkHttp's
        // dispatcher thread, not the caller's.
        theCall.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException error) {
                handleFailure(request, error);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // This passes the request built in start, so the URL that is logged and reported
                // is the one built here.
                handleResponse(request, response);
            }
        });
    }

    /**
     * The flag is set before the call is cancelled. The cancellation failure that follows, or a
     * response that is still being handled, is then not reported to the listener.
     */
    @Override
    public void cancel() {
        mLog.d(TAG, "cancel\tinstance: " + mInstance);
        mIsCancelled = true;
        // Reading the field once means the null check and the cancel act on the same call.
        final Call theCall = mCall;
        if (theCall != null) {
            mCall = null;
            theCall.cancel();
        }
    }

    private void handleResponse(Request request, Response response) {
        // isSuccessful holds only for codes 200 to 299, so any other code, such as 404, is
        // reported with a null cause.
        if (!response.isSuccessful()) {
            mLog.e(TAG, "handleResponse\t!response.isSuccessful()\tinstance: " + mInstance +
                    "\trequest.urlString(): " + request.urlString() +
                    "\tresponse.code(): " + response.code() +
                    "\tresponse.headers(): " + response.headers(), null);
            handleFailure(request, null);
            return;
        }
        String httpBody = null;
        try {
            // The whole body is read into memory as one string.
            httpBody = response.body().string();
        }
        catch (IOException e) {
            mLog.e(TAG, "handleResponse\tresponse.body().string() failed\tinstance: " + mInstance +
                    "\trequest.urlString(): " + request.urlString() +
                    "\tresponse.code(): " + response.code() +
                    "\tresponse.headers(): " + response.headers(), e);
            handleFailure(request, e);
            return;
        }
        finally {
            try {
                response.body().close();
            }
            catch (IOException e) {}
        }

        JSONObject json = null;
        try {
            // This throws JSONException when the body is not a JSON object, for example an array
            // or an empty body.
            json = new JSONObject(httpBody);
        }
        catch (JSONException jsonError) {
            mLog.e(TAG, "handleResponse\tresponse body is not valid JSON object\tinstance: " +
                    mInstance + "\trequest.urlString(): " + request.urlString() +
                    "\tresponse.code(): " + response.code() +
                    "\tresponse.headers(): " + response.headers() +
                    "\tbody: " + httpBody, jsonError);
            handleFailure(request, jsonError);
            return;
        }

        NativeAdContent content = null;
        try {
            // A content object that NativeAdContent rejects surfaces as IllegalArgumentException
            // and is reported like the other failures.
            content = new NativeAdContent(json);
        }
        catch (IllegalArgumentException contentError) {
            mLog.e(TAG, "handleResponse\tresponse object is not valid NativeAdContent" +
                    "\tinstance: " + mInstance +
                    "\trequest.urlString(): " + request.urlString() +
                    "\tresponse.code(): " + response.code() +
                    "\tresponse.headers(): " + response.headers() +
                    "\tjson: " + json, contentError);
            handleFailure(request, contentError);
            return;
        }
        // The guard skips building this long message, with its full JSON dump, when logging is
        // off.
        if (mLog.getEnabled()) {
            mLog.d(TAG, "handleResponse\tsucceeded\tinstance: " + mInstance +
                    "\trequest.urlString(): " + request.urlString() +
                    "\tresponse.code(): " + response.code() +
                    "\tresponse.headers(): " + response.headers() +
                    "\tjson: " + json);
        }
        // The check comes after parsing, so a cancel that arrives during the parse still stops
        // onFill.
        if (mIsCancelled) {
            return;
        }
        mListener.onFill(content);
    }

    private void handleFailure(Request request, Throwable error) {
        // Every error path passes through this check, including the failure OkHttp reports for a
        // cancelled call.
        if (mIsCancelled) {
            return;
        }
        // The description is fixed, and the URI, parsed from the request URL, tells the listener
        // which creative failed.
        mListener.onError("Failed to load the creative", Uri.parse(request.urlString()), error);
    }

    private static String getUserAgent() {
        // This is the platform's default user agent from the system property, or null if the
        // property is unset.
        return System.getProperty("http.agent");
    }

}
