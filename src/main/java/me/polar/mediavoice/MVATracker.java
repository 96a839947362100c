/*
 * Turns native ad events into tracking pixels. For a page view, impression or click, trackEvent
 * reads the persisted MVATrackerState from a private app file, asks it for a new event and writes
 * it back, all under a lock on the class object shared by every instance. It then sends a pixel to
 * the configured base URI and, when a debug token is set, a second one to the debug URI. For page
 * views it also returns a Stoppable whose first stop() sends a ping pixel with the seconds spent
 * on the page, going through the same state steps. Each event uses the base URI and token current
 * when trackEvent starts.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * All instances in an app read and write the same state file, so code that touches it locks on the
 * class object rather than on the instance.
 */
final class MVATracker implements NativeAdEventTracking {

    // Private static final constants

    private static final String STATE_FILE_NAME =
        "me.polar.mediavoice.MVATracker.state";
    private static final String TAG =
        "MVATracker";

    // Public constructors

    MVATracker(
        final Context context,
        final Log log,
        final String propertyID) {

        // Initialize
        mContext = context;
        mLog = log;
        mPropertyID = propertyID;
    }

    // Public instance methods

    void deleteSavedState() {
        // Removing the file makes the next getState start from a blank MVATrackerState. getState
        // and saveState also call this after a failed read or write, so a damaged file is not read
        // again.
        mContext.deleteFile(STATE_FILE_NAME);
    }

    String getPropertyID() {
        return mPropertyID;
    }

    Uri getTrackingBaseUri() {
        return mTrackingBaseUri;
    }

    void setTrackingBaseUri(
        final Uri value) {

        // Implementation
        mTrackingBaseUri = value;
    }

    /**
     * A null or empty token turns off the extra debug pixels, both here and in the page-view
     * Stoppable.
     */
    void setDebugToken(
        final String value) {

        // Implementation
        mDebugToken = value;
    }

    // NativeAdEventTracking

    @Override
    public Stoppable trackEvent(
        final Context context_,
        final NativeAdEvent event) {

        // Implementation

        // Copy these in case someone modifies them asynchronously
        // while we are using them
        final String debugToken = mDebugToken;
        // The anonymous Stoppable captures these locals, so a ping sent long after the page view
        // still goes to the base URI and debug token that were in force when the page view was
        // tracked.
        final Uri trackingBaseUri = mTrackingBaseUri;

        // Decide what to track
        NativeAdEvent.Kind eventKind = event.getKind();
        MVAPixel.Kind pixelKind;
        MVAVicID vicID;
        // Page views carry no vic ID and impressions and clicks use vic ID 1. Any other kind
        // returns null at once, without touching the state file or sending a pixel.
        switch (eventKind) {
            case PAGE_VIEW:
                pixelKind = MVAPixel.Kind.PAGE_VIEW;
                vicID = null;
                break;
            case IMPRESSION:
                pixelKind = MVAPixel.Kind.IMPRESSION;
                vicID = new MVAVicID(1);
                break;
            case CLICK:
                pixelKind = MVAPixel.Kind.CLICK;
                vicID = new MVAVicID(1);
                break;
            default:
                return null;
            }

        // Create the event
        NativeAd ad = event.getAd();
        final MVAEvent analyticsEvent;
        // Reading, creating the event and writing back form one step under the class lock. Without
        // it, two threads or trackers could read the same state and one save would overwrite the
        // other's counters.
        synchronized(this.getClass()) {

            // Get the state
            final MVATrackerState state = getState();

            // Construct the event
            analyticsEvent = state.newEvent(
                new Date(),
                MVATrackerState.Expiration.EXPIRATION_BEFORE,
                vicID,
                ad.getUUID());

            // Register the state back so that the updates are preserved
            saveState(state);

        }

        // Construct the pixel
        MVAPixel pixel = new MVAPixel(
            mContext,
            null,
            mLog,
            pixelKind,
            mPropertyID,
            analyticsEvent,
            ad,
            event.getPath(),
            null);

        // Set the URI
        pixel.setTrackingBaseUri(trackingBaseUri);

        // Track the pixel
        pixel.track();

        // Construct the debug pixel, if appropriate
        if (   debugToken != null
            && !(debugToken.isEmpty())) {
            // The debug pixel is constructed from the main pixel and given the base URI derived
            // from the token before it is sent.
            MVAPixel debugPixel = new MVAPixel(pixel);
            debugPixel.setTrackingBaseUri(
                MVAPixel.debugBaseUri(debugToken));
            debugPixel.track();
        }

        // Construct the result
        Stoppable stoppable_ = null;
        // Only page views get a Stoppable; impressions and clicks return null to the caller.
        if (eventKind == NativeAdEvent.Kind.PAGE_VIEW) {
            // The page clock starts after the page-view pixel has been sent.
            final Date pageStartDate = new Date();
            stoppable_ = new Stoppable() {

                // Instance variables

                private boolean isStopped = false;

                // Instance methods

                @Override
                synchronized public void stop() {
                    // The flag is checked and set under the instance lock, so stop() sends at most
                    // one ping and later calls do nothing.
                    if (!isStopped) {
                        isStopped = true;

                        // Compute the time spent on the page
                        double pageDuration = (double)
                            (new Date()).getTime() - pageStartDate.getTime();

                        // Convert to seconds
                        pageDuration = pageDuration / 1000;
                        // The duration is in fractional seconds: a stop 12,345 ms after
                        // pageStartDate sends 12.345.
                        MVAEvent pingEvent;
                        // The ping uses EXPIRATION_AFTER and the page view's vic ID. It is
                        // therefore built in the page view's session, and only afterwards may a
                        // session that has passed the timeout be replaced.
                        synchronized(MVATracker.this.getClass()) {

                            // Get the state
                            final MVATrackerState state = getState();

                            // Construct the event
                            pingEvent = state.newEvent(
                                new Date(),
                                MVATrackerState.Expiration.EXPIRATION_AFTER,
                                analyticsEvent.getVicID(),
                                ad.getUUID());

                            // Register the state back so that the updates are
                            // preserved
                            saveState(state);

                        }

                        // Construct the pixel
                        MVAPixel pixel = new MVAPixel(
                            mContext,
                            null,
                            mLog,
                            MVAPixel.Kind.PING,
                            mPropertyID,
                            pingEvent,
                            ad,
                            event.getPath(),
                            Double.valueOf(pageDuration));

                        // Set the tracking base URI
                        pixel.setTrackingBaseUri(trackingBaseUri);

                        // Track the pixel
                        pixel.track();

                        // Construct the debug pixel, if appropriate
                        if (   debugToken != null
                            && !(debugToken.isEmpty())) {

                            // Create the debug pixel
                            final MVAPixel debugPixel = new MVAPixel(pixel);
                            debugPixel.setTrackingBaseUri(
                                MVAPixel.debugBaseUri(debugToken));
                            debugPixel.track();
                        }
                    }
                }

            };
        }

        // Done
        return stoppable_;
    }

    // Private instance methods

    // State transfer methods

    private MVATrackerState getState() {
        MVATrackerState state;

        // A file that is missing or cannot be opened is the normal first-run case. It is logged
        // only at debug level and yields a blank state.
        FileInputStream fis = null;
        try {
             fis = mContext.openFileInput(STATE_FILE_NAME);
        } catch (Exception e) {
            mLog.d(
                TAG,
                "Get state: Constructing blank state"
                    + " because file \""
                    + STATE_FILE_NAME
                    + "\""
                    + "cannot be opened");
            deleteSavedState();
            return new MVATrackerState();
        }
        try {
            ObjectInputStream ois = null;
            try {
                // If building the stream or deserializing fails, for example with a corrupt file
                // or a stored object of a different class version, the error is logged, the file
                // is deleted and a blank state is used, so tracking continues with fresh counters.
                ois = new ObjectInputStream(fis);
                try {
                    state = (MVATrackerState) ois.readObject();
                } catch (Exception exception) {
                    mLog.e(
                        TAG,
                        "Get state: Cannot read object from file \""
                            + STATE_FILE_NAME
                            + "\"",
                        exception);
                    deleteSavedState();
                    state = new MVATrackerState();
                }
            } catch (Exception exception) {
                mLog.e(
                    TAG,
                    "Get state: Cannot read from file \""
                        + STATE_FILE_NAME
                        + "\"",
                    exception);
                deleteSavedState();
                state = new MVATrackerState();
            } finally {
                // The empty catches also absorb the case where ois is still null because its
                // constructor threw.
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return state;
    }

    private void saveState(
        final MVATrackerState state) {
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any existing file, so each save writes the whole state afresh.
            fos = mContext.openFileOutput(STATE_FILE_NAME, android.content.Context.MODE_PRIVATE);
        } catch (Exception exception) {
            mLog.e(
                TAG,
                "Save state: Cannot create or open file \""
                    + STATE_FILE_NAME
                    + "\"",
                exception);
            deleteSavedState();
            return;
        }
        try {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(state);
            } catch (Exception exception) {
                mLog.e(
                    TAG,
                    "Save state: Cannot write to file \""
                        + STATE_FILE_NAME
                        + "\"",
                    exception);
                // Deleting after a failed write stops a partly written file from being read back
                // later.
                deleteSavedState();
            } finally {
                try {
                    oos.close();
                } catch (Exception exception) {
                }
            }
        } finally {
            try {
                fos.close();
            } catch (Exception exception) {
            }
        }
    }

    // Private instance variables

    private final Context mContext;
    private final Log mLog;

    private final String mPropertyID;
    /**
     * Null until setTrackingBaseUri is called; trackEvent passes whatever value is here to the
     * pixels as it stands.
     */
    private Uri mTrackingBaseUri = null;
    private String mDebugToken = null;

    // End

} // MVATracker
