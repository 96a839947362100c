/*
 * Test ad unit that, after a fixed delay on its own one-thread scheduler, either fills with a
 * minimal tag built from its instance string or, when the instance is null, reports a simulated
 * failure. The returned Cancellable shuts that scheduler down, dropping the task if it has not run
 * yet.
 */
package me.polar.mediavoice;

import android.content.Context;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test ad unit.
 */
public final class DummyAdUnit extends NativeAdUnit {
    private static final long serialVersionUID = 1L;
    private final String mInstance;
    private final long mDelay;

    /**
     * Constructor.
     */
    public DummyAdUnit(String instance, long delay) {
        super();
        mInstance = instance;
        mDelay = delay;
    }

    @Override
    public NativeAdUnit copy() {
        // Returning the same object is enough because both fields are final and hold immutable
        // values.
        return this;
    }

    @Override
    Cancellable fetchTag(
        final NativeAdTagListener listener,
        Context context,
        NativeAdCorrelation correlation,
        Log log
    ) {
        // A fresh scheduler per fetch, so cancelling one fetch does not affect another.
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        final String instance = mInstance;
        Runnable command = new Runnable() {
                @Override
                public void run() {
                    // Shutting down first lets the executor's thread end once this single task
                    // finishes; the task itself still runs to completion.
                    executor.shutdown();
                    NativeAdTag tag = null;
                    if (instance != null) {
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject creative = new JSONObject();
                            creative.put("instance", instance);
                            json.put("creative", creative);
                            JSONObject track = new JSONObject();
                            JSONArray click = new JSONArray();
                            track.put("click", click);
                            JSONArray impression = new JSONArray();
                            track.put("impression", impression);
                            json.put("track", track);
                            // The tag JSON carries the instance under creative plus empty click
                            // and impression tracking arrays; if building it throws, tag stays
                            // null and the simulated failure is reported instead.
                            tag = new NativeAdTag(json);
                        }
                        catch (JSONException exception) {
                        }
                    }
                    if (tag != null) {
                        listener.onFill(tag);
                    } else {
                        listener.onError("Simulated failure from DummyAdUnit", null, null);
                    }
                }
            };
        // The delay is in milliseconds; zero or a negative value runs the task as soon as
        // possible.
        executor.schedule(command, mDelay, TimeUnit.MILLISECONDS);
        return new Cancellable() {
                @Override
                public void cancel() {
                    executor.shutdownNow();
                }
            };
    }

    @Override
    public String toString() {
        return "DummyAdUnit"
            +"\tInstance: "+mInstance;
    }

    @Override
    String analyticsID() {
        return "dummy";
    }

    @Override
    String analyticsLevel1() {
        return "default";
    }

    @Override
    String analyticsLevel2() {
        return mInstance;
    }
}
