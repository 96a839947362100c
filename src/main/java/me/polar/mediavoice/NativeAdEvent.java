/*
 * Describes one ad event (an impression, a click or a page view) and sends it to tracking. The
 * Builder checks its arguments and stores a new NativeAd built from the given one, and build then
 * makes the immutable event. track runs an MVATracker and a PixelTracker on AsyncTask's default
 * executor and keeps the Stoppable each one returns. The Stoppable that track returns waits until
 * both trackers have started, stops them, and clears the list, so later stops do nothing.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An event that can be handled by an {@code NativeAdEventTracking} instance.
 */
public final class NativeAdEvent {

    /**
     * The kind of a native ad event.
     */
    public enum Kind {
        /** An impression of an ad. */
        IMPRESSION,
        /** Click through of an ad. */
        CLICK,
        /** A page view of the current view hierarchy. */
        PAGE_VIEW
    }

    private final Context mContext;
    private final Kind mKind;
    private final NativeAd mAd;
    private final String mPath;
    private final Log mLog;
    /**
     * The MVATracker receives this before it tracks, and it is null unless the builder set one.
     */
    private final String mDebugToken;

    private NativeAdEvent(Builder builder) {
        // Member variables have already been checked for null.
        mContext = builder.mContext;
        mKind = builder.mKind;
        mAd = builder.mAd;
        mPath = builder.mPath;
        // Each event gets its own Log, built from the builder's flag.
        mLog = new Log(builder.mLoggingEnabled);
        mDebugToken = builder.mDebugToken;
    }

    public Context getContext() {
        return mContext;
    }

    public Kind getKind() {
        return mKind;
    }

    public NativeAd getAd() {
        return mAd;
    }

    public String getPath() {
        return mPath;
    }

    public boolean getLoggingEnabled() {
        return mLog.getEnabled();
    }

    public String getDebugSessionToken() {
        return mDebugToken;
    }

    /**
     * Starts a new stoppable tracking operation.
     * @return a new {@code Stoppable} that can stop the tracking operation.
     * @see me.polar.mediavoice.NativeAdEvent.Builder#setDebugSessionToken(String)
     */
    public Stoppable track() {
        // A local class keeps the state shared by the worker thread and the stopping thread in one
        // object, guarded by that object's monitor.
        final class TrackerRunnable implements Runnable {
            private final List<Stoppable> mStoppables = new ArrayList<Stoppable>();
            /**
             * run sets this at its end, and stopTrackers waits for it, so stopping never happens
             * before the trackers exist.
             */
            private boolean mFinished = false;

            /**
             * run holds the monitor the whole time, so stopTrackers cannot see mStoppables half
             * filled.
             */
            @Override
            synchronized public void run() {
                MVATracker mediaVoiceTracker = new MVATracker(mContext, mLog, mAd.getPropertyID());
                mediaVoiceTracker.setDebugToken(mDebugToken);
                mStoppables.add(mediaVoiceTracker.trackEvent(mContext, NativeAdEvent.this));
                PixelTracker pixelTracker = new PixelTracker(mLog);
                // Both trackers get the same event, and a null result from either is skipped when
                // stopping.
                mStoppables.add(pixelTracker.trackEvent(mContext, NativeAdEvent.this));
                mFinished = true;
                // This wakes any stopTrackers call that is already waiting.
                notifyAll();
            }

            synchronized void stopTrackers() {
                // The loop repeats the check after every wakeup, and a swallowed interrupt does
                // not end the wait, so stop blocks its caller until run has finished.
                while (!mFinished) {
                    try { wait(); } catch (InterruptedException e) {}
                }
                // Create a copy of mStoppables reference and clear it to prevent stopping
                // trackers more than once.
                List<Stoppable> stoppables = new ArrayList<Stoppable>(mStoppables);
                mStoppables.clear();
                for (Stoppable t : stoppables) {
                    if (t == null) {
                        continue;
                    }
                    t.stop();
                }
            }
        }

        final TrackerRunnable runnable = new TrackerRunnable();
        // The runnable is queued on AsyncTask's default executor, and track returns right away.
        AsyncTask.execute(runnable);

        return new Stoppable() {

            @Override
            public void stop() {
                runnable.stopTrackers();
            }

        };
    }

    @Override
    public String toString() {
        return "Kind: " + mKind.toString() + "\tAd: " + mAd.toString() + "\tPath: " + mPath;
    }

    public static final class Builder {

        private final Context mContext;
        private final Kind mKind;
        private final NativeAd mAd;
        private final String mPath;

        private boolean mLoggingEnabled = false;
        private String mDebugToken = null;

        public Builder(Context context, Kind kind, NativeAd ad, String path) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if (kind == null) {
                throw new IllegalArgumentException("kind is null");
            }
            if (ad == null) {
                throw new IllegalArgumentException("ad is null");
            }
            if (path == null) {
                throw new IllegalArgumentException("path is null");
            }
            // An empty path is rejected just like a null one.
            if (path.isEmpty()) {
                throw new IllegalArgumentException("path is empty");
            }

            mContext = context;
            mKind = kind;
            // The event stores a NativeAd built from the given ad, not the caller's reference.
            mAd =  new NativeAd(ad);
            mPath = path;
        }

        public Builder setLoggingEnabled(boolean enabled) {
            mLoggingEnabled = enabled;
            return this;
        }

        public Builder setDebugSessionToken(String token) {
            mDebugToken = token;
            return this;
        }

        public NativeAdEvent build() {
            return new NativeAdEvent(this);
        }

    }

}
