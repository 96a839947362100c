/*
 * Public entry point that loads one native ad in two network steps. start asks the unit for an ad
 * tag. When a tag arrives, a NativeAdContentRequest fetches the creative named in the tag from the
 * fixed host. When the content arrives, the tag, the content and this request's settings are
 * joined into a NativeAd for the listener. Each step that starts is added to mRequests under this
 * object's lock, so cancel can reach them all, and errors from either step are wrapped in a
 * NativeAdError. Requests linked through setCorrelation share one NativeAdCorrelation, which is
 * passed to the unit when the tag is fetched.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a request for an {@code NativeAd}.
 */
public final class NativeAdRequest implements Cancellable {

    /**
     * This host is used for the content request and passed to NativeAd, and the Builder cannot
     * change it.
     */
    private static final String PRODUCTION_HOST = "ads-cdn.example";

    private static final String TAG = "NativeAdRequest";

    private final Context mContext;
    private final String mPropertyID;
    private final String mHost  = PRODUCTION_HOST;
    private final NativeAdUnit mUnit;
    private final String mLabel;
    private final NativeAdListener mListener;
    private final Log mLog;
    /**
     * Correlated requests can share this object, so it relies on its own synchronized methods, not
     * on this object's lock.
     */
    private final NativeAdCorrelation mCorrelation;

    /**
     * This list is guarded by this object and holds the tag request and the content request. Only
     * cancel removes entries; finishing a request does not.
     */
    private final List<Cancellable> mRequests = new ArrayList<Cancellable>();

    /**
     * Only the first start call fetches, and later calls return at once.
     */
    private boolean mStarted = false;

    /**
     * ICE_CREAM_SANDWICH is API level 14, and the Builder throws unless this returns true.
     */
    public static Boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    NativeAdRequest(Builder builder) {
        // Note: Members of builder have already been checked for null.
        mContext = builder.mContext;
        mPropertyID = builder.mPropertyID;
        mUnit = builder.mUnit;
        mLabel = builder.mLabel;
        mListener = builder.mListener;
        mLog = new Log(builder.mLoggingEnabled);

        // A null correlation means the request is not linked to another, so it gets a fresh
        // correlation of its own.
        NativeAdCorrelation correlation = builder.mCorrelation;
        if (correlation != null) {
            mCorrelation = correlation;
        }
        else {
            mCorrelation = new NativeAdCorrelation();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getPropertyID() {
        return mPropertyID;
    }

    public NativeAdUnit getUnit() {
        return mUnit;
    }

    public String getLabel() {
        return mLabel;
    }

    public NativeAdListener getListener() {
        return mListener;
    }

    public boolean getLoggingEnabled() {
        return mLog.getEnabled();
    }

    NativeAdCorrelation getCorrelation() {
        return mCorrelation;
    }

    /**
     * Cancels all active requests previously started by this {@code NativeAdRequest}.
     */
    @Override
    public void cancel() {
        mLog.d(TAG, "cancel\tunit: " + mUnit);

        final List<Cancellable> requests;
        // The list is copied and cleared under the lock, and the cancels then run outside it. No
        // cancel runs while this lock is held, and this path cancels each request at most once.
        synchronized (this) {
            requests = new ArrayList<Cancellable>(mRequests);
            mRequests.clear();
        }
        for (Cancellable s : requests) {
            s.cancel();
        }
    }

    /**
     * Starts the request that was prepared by this {@code NativeAdRequest}.
     * @return a reference to this {@code NativeAdRequest}.
     */
    public NativeAdRequest start() {
        mLog.d(TAG, "start\tunit: " + mUnit);
        // Checking and setting the flag under the lock means two concurrent calls fetch only once.
        // A cancel before start finds nothing to cancel, so a later start still fetches.
        synchronized (this) {
            if (mStarted) {
                return this;
            }
            mStarted = true;
        }

        final NativeAdTagListener tagListener = new NativeAdTagListener() {
            @Override
            public void onFill(NativeAdTag tag) {
                handleTagFill(tag);
            }

            @Override
            public void onError(String description, Uri uri, Throwable cause) {
                handleTagError(description, uri, cause);
            }
        };

        // The unit creates the tag request, and its listener sends the result to handleTagFill or
        // handleTagError.
        Cancellable request = mUnit.fetchTag(tagListener, mContext, mCorrelation, mLog);
        synchronized (this) {
            mRequests.add(request);
        }

        return this;
    }

    private void handleTagFill(final NativeAdTag tag) {
        mLog.d(TAG, "handleTagFill\tunit: " + mUnit + "\ttag: " + tag);

        final NativeAdContentListener contentListener = new NativeAdContentListener() {
            @Override
            public void onFill(NativeAdContent content) {
                handleContentFill(tag, content);
            }

            @Override
            public void onError(String description, Uri uri, Throwable cause) {
                handleContentError(description, uri, cause);
            }
        };

        // The creative's instance from the tag becomes the last path segment of the content URL.
        final NativeAdContentRequest contentRequest = new NativeAdContentRequest(mContext,
                tag.getCreative().getInstance(), mHost, contentListener, mLog);
        // The content request is added under the same lock that cancel uses, before it is started.
        synchronized (this) {
            mRequests.add(contentRequest);
        }
        contentRequest.start();
    }

    private void handleTagError(String description, Uri uri, Throwable cause) {
        mLog.e(TAG, "handleTagError\tunit: " + mUnit + "\tdescription: " + description +
                "\turi: \"" + uri, cause);
        NativeAdError error = new NativeAdError(description, uri, cause);
        mListener.onError(error);
    }

    private void handleContentFill(NativeAdTag tag, NativeAdContent content) {
        final NativeAd ad;
        try {
            // The NativeAd constructor rejects an inconsistent tag and content with
            // IllegalArgumentException. That case is reported with a null URI because no request
            // failed.
            ad = new NativeAd(tag, content, mUnit, mHost, mPropertyID, mLabel);
        } catch (IllegalArgumentException error) {
            mLog.e(TAG, "handleContentFill\tFailed to construct a NativeAd" +
                    "\tunit: " + mUnit + "\ttag: " + tag + "\tcontent: " + content, error);
            mListener.onError(new NativeAdError("Failed to construct a NativeAd", null, error));
            return;
        }
        // The guard skips building the message when logging is off.
        if (mLog.getEnabled()) {
            mLog.d(TAG, "handleContentFill\tunit: " + mUnit +
                    "\ttag: " + tag + "\tcontent: " + content);
        }
        mListener.onFill(ad);
    }

    private void handleContentError(String description, Uri uri, Throwable cause) {
        mLog.e(TAG, "handleContentError\tdescription: " + description +
                "\turi: " + uri + "\tunit: " + mUnit, cause);
        NativeAdError error = new NativeAdError(description, uri, cause);
        mListener.onError(error);
    }

    public static final class Builder {

        private final Context mContext;
        private final String mPropertyID;
        private final NativeAdUnit mUnit;
        private final String mLabel;
        private final NativeAdListener mListener;

        private boolean mLoggingEnabled = false;
        private NativeAdCorrelation mCorrelation = null;

        public Builder(Context context, String propertyID, NativeAdUnit unit, String label,
                       NativeAdListener listener) {
            // This check comes first, so on older API levels even valid arguments throw.
            if (!isAvailable()) {
                throw new RuntimeException("MediaVoice SDK is not available. " +
                        "Check NativeAdRequest.isAvailable() before attempting to call any other " +
                        "methods.");
            }
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if (propertyID == null) {
                throw new IllegalArgumentException("propertyID is null");
            }
            if (propertyID.isEmpty()) {
                throw new IllegalArgumentException("propertyID is empty");
            }
            if (unit == null) {
                throw new IllegalArgumentException("unit is null");
            }
            if (listener == null) {
                throw new IllegalArgumentException("listener is null");
            }

            mContext = context;
            mPropertyID = propertyID;
            // The request keeps the result of the unit's copy(), not the caller's instance.
            mUnit = unit.copy();
            // The label is the only argument that is not checked, so it can be null.
            mLabel = label;
            mListener = listener;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }

        public Builder setLoggingEnabled(boolean enabled) {
            mLoggingEnabled = enabled;
            return this;
        }

        public Builder setCorrelation(NativeAdRequest correlatedRequest) {
            if (correlatedRequest != null) {
                // This shares the other request's correlation object itself, so both requests read
                // and write the same properties. Passing null clears it, and build then makes a
                // fresh one.
                mCorrelation = correlatedRequest.getCorrelation();
            }
            else {
                mCorrelation = null;
            }
            return this;
        }

    }

}
