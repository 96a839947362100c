/*
 * Receives start intents carrying an array of tracker URIs, sends one asynchronous no-cache GET
 * per http or https URI through a shared OkHttpClient, and stops itself once no requests remain.
 * Calls are added to mCalls under this instance's lock before they are enqueued, and each
 * completion callback removes its own call through handleCompletion. onStartCommand records the
 * latest start id after listing its calls, so stopSelf gets the newest start's id and a start that
 * arrives while requests are in flight keeps the service running. onDestroy cancels whatever calls
 * are still listed.
 */
package me.polar.mediavoice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import okio.BufferedSource;

/**
 * A background service to fire impression and click tracking pixels.  This service handles
 * intents sent to start the service, and shuts itself down whenever there is nothing left to do.
 */
public final class PixelService extends Service {
    private static final String TAG = "PixelService";
    /**
     * Applied in onCreate to the connect, read and write timeouts alike; a request stalled past it
     * ends in onFailure and leaves mCalls.
     */
    private static final long HTTP_TIMEOUT_SECONDS = 30;

    /**
     * Intent extra keys; PixelTracker fills all three when it starts this service.
     */
    static final String LOGGING_ENABLED_EXTRA = "me.polar.mediavoice.PixelService.LOGGING_ENABLED";
    static final String URI_ARRAY_EXTRA = "me.polar.mediavoice.PixelService.URI_ARRAY";
    static final String EVENT_DESCRIPTION_EXTRA = "me.polar.mediavoice.PixelService.EVENT_DESCRIPTION";

    /**
     * Calls enqueued but not yet completed; the service stops only when this list is empty.
     */
    private List<Call> mCalls;
    private OkHttpClient mHttpClient;
    /**
     * The id of the latest start, given to stopSelf so that a newer start keeps the service.
     * Guarded by this instance's lock.
     */
    private int mLastStartId;

    public PixelService() {
        super();
        mCalls = new ArrayList<Call>();
        // Timeouts are set later in onCreate, which runs before any onStartCommand.
        mHttpClient = new OkHttpClient();
    }

    @Override
    public void onCreate() {
        mHttpClient.setConnectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mHttpClient.setWriteTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        destroyCalls();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no calls but still reaches the stop check below.
        if (intent != null) {
            final boolean loggingEnabled = intent.getBooleanExtra(LOGGING_ENABLED_EXTRA, false);
            final String eventDescription = intent.getStringExtra(EVENT_DESCRIPTION_EXTRA);
            final Log log = new Log(loggingEnabled);

            final Parcelable[] array = intent.getParcelableArrayExtra(URI_ARRAY_EXTRA);
            if (array != null) {
                for (final Parcelable item : array) {
                    Uri uri;
                    try {
                        uri = (Uri) item;
                    } catch (final ClassCastException e) {
                        // Elements that are not Uri instances are skipped, and the rest of the
                        // array is still processed.
                        continue;
                    }
                    startPixel(uri, log, eventDescription);
                }
            }
        }
        // Recorded after this start's calls are listed; a start that listed none stops at once.
        final boolean shouldStop;
        // Example: start 1 queues two calls, then start 2 queues none; the list still holds two,
        // so nothing stops here, mLastStartId becomes 2, and the last completion calls
        // stopSelf(2).
        synchronized (this) {
            mLastStartId = startId;
            shouldStop = (mCalls.size() < 1);
        }
        if (shouldStop) {
            stopSelf(startId);
        }

        // Not sticky: if the process is killed, the system does not recreate the service, and
        // pending pixels are dropped.
        return Service.START_NOT_STICKY;
    }

    private void startPixel(final Uri uri, final Log log, final String eventDescription) {
        // Validate that we have an http or https URI.
        final String scheme = uri.getScheme();
        if (scheme == null) {
            log.e(TAG, "Not sending pixel because it has no scheme: " + uri.toString() + "\tEvent: " +
                    eventDescription, null);
            return;
        }
        if (scheme.equals("http") == false && scheme.equals("https") == false) {
            log.e(TAG, "Not sending pixel because scheme is not http or https: " + uri.toString() +
                    "\tEvent: " + eventDescription, null);
            return;
        }

        // The no-cache headers keep intermediate caches from answering in place of the tracking
        // server.
        final Request request = new Request.Builder()
                .url(uri.toString())
                .header("Pragma", "no-cache")
                .header("Cache-Control", "no-cache")
                .header("User-Agent", getUserAgent())
                .build();

        // Built once so the log lines in both callbacks can quote the request.
        final String requestString = request.toString();
        if (log.getEnabled()) {
            log.d(TAG, "Sending pixel " + uri.toString() + "\tEvent: " + eventDescription + "\tHTTP request: " +
                    requestString);
        }
        final Call call = mHttpClient.newCall(request);
        // Listed before enqueue, so a callback on an OkHttp worker thread cannot try to remove the
        // call before it has been added.
        synchronized (this) {
            mCalls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(final Response response) throws IOException {
                if (log.getEnabled()) {
                    if (response.isSuccessful()) {
                        log.d(TAG, "Successful pixel response\tRequest: " + requestString + "\tEvent: " + eventDescription +
                                "\tHTTP response: " + response.toString());
                    } else {
                        log.e(TAG, "Failed pixel response\tRequest: " + requestString + "\tEvent: " + eventDescription +
                                "\tHTTP response: " + response.toString(), null);
                    }
                }
                final ResponseBody body = response.body();
                // The body is skipped in steps of this size: a 5000-byte body takes 2048, then
                // 2048, then a skip that hits the end and throws EOFException, which is caught
                // below.
                final long BYTES_TO_CONSUME = 2048;
                // Drain the body of a successful response before closing it.
                if (response.isSuccessful()) {
                    final BufferedSource source = body.source();
                    try {
                        while (source.exhausted() == false) {
                            source.skip(BYTES_TO_CONSUME);
                        }
                    } catch (final EOFException e) {
                        // Intentionally ignored.
                    } catch (final IOException e) {
                        // Intentionally ignored.
                    }
                }
                // Closed for every response, successful or not; a close error is swallowed so
                // handleCompletion still runs.
                try {
                    body.close();
                } catch (final IOException e) {
                    // Intentionally ignored.
                }
                handleCompletion(call);
            }

            @Override
            public void onFailure(final Request request, final IOException e) {
                if (log.getEnabled()) {
                    log.e(TAG, "Pixel failed\tRequest: " + requestString + "\tEvent: " + eventDescription +
                            "\tHTTP request: " + request.toString(), e);
                }
                // A failed pixel also leaves mCalls, so it cannot keep the service running.
                handleCompletion(call);
            }
        });
    }

    /**
     * Copies and clears the list under the lock, then cancels outside it; completions for these
     * calls later find nothing to remove.
     */
    private void destroyCalls() {
        List<Call> calls;
        synchronized (this) {
            calls = new ArrayList<Call>(mCalls);
            mCalls.clear();
        }
        for (final Call call : calls) {
            call.cancel();
        }
    }

    /**
     * The service stops itself only once the last outstanding call has finished, and only if no
     * start came after the one it names. stopSelf runs outside the lock.
     */
    private void handleCompletion(final Call call) {
        boolean shouldStop;
        int startId;
        synchronized (this) {
            // Removing a call that destroyCalls has already cleared does nothing.
            mCalls.remove(call);
            shouldStop = (mCalls.size() < 1);
            startId = mLastStartId;
        }
        if (shouldStop) {
            stopSelf(startId);
        }
    }

    private static String getUserAgent() {
        // Reads the platform's default HTTP user-agent string from the system properties.
        return System.getProperty("http.agent");
    }
}
