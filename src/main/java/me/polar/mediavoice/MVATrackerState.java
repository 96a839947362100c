/*
 * Holds the session state that MVATracker persists: the current session, the date of the last
 * event, and the aic ID last used for each ad UUID. newEvent builds each event from the session
 * and remembers the ad's aic ID. A gap of 30 minutes or more between events starts a new session.
 */
package me.polar.mediavoice;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

final class MVATrackerState implements Serializable {

    // Inner classes

    enum Expiration {
        EXPIRATION_BEFORE,
        EXPIRATION_AFTER
    }

    // Private static final constants

    private static final long serialVersionUID = 1;

    private static final long SESSION_TIMEOUT_MINUTES =
        30;

    // Public constructors

    MVATrackerState() {

        // Initialize
        mSession = new MVASessionState(null, null);
        mLastEventDate = null;

    }

    // Public instance methods

    MVAEvent newEvent(
        final Date eventDate,
        final Expiration expiration,
        final MVAVicID vicID,
        final UUID adUUID) {

        // Implementation

        // Expire if necessary
        if (expiration == Expiration.EXPIRATION_BEFORE) {
            // With EXPIRATION_BEFORE, an event 45 minutes after the last one already lands in the
            // new session. EXPIRATION_AFTER builds the event in the old session first and then
            // checks the gap.
            expire(eventDate);
        }

        // Construct the event
        MVASessionState sessionState_ = mSession;
        // This is null on the first event for an ad in a session. The returned event's aic ID is
        // stored, so the next event for that ad passes it back.
        MVAAicID aicID_ = mAdUUIDToAicID.get(adUUID);
        MVAEvent event = sessionState_.newEvent(
            vicID,
            aicID_);

        // Update the current advertisement campaign
        mAdUUIDToAicID.put(
            adUUID,
            event.getAicID());

        // Expire if necessary
        if (expiration == Expiration.EXPIRATION_AFTER) {
            expire(eventDate);
        }

        // Update the last event date
        mLastEventDate = eventDate;

        // Done
        return event;

    }

    // Private instance methods

    private void expire(
        final Date now) {

        // Implementation
        if (mLastEventDate != null) {
            long now_ = now.getTime();
            long lastEventDate_ = mLastEventDate.getTime();
            long delta = now_ - lastEventDate_;
            long sessionTimeoutMilliseconds_ =
                SESSION_TIMEOUT_MINUTES * 60 * 1000;
            // The boundary counts: a gap of exactly 1,800,000 ms starts a new session and forgets
            // every ad's aic ID.
            if (delta >= sessionTimeoutMilliseconds_) {
                mSession = mSession.sessionByIncrementingSessionID();
                mAdUUIDToAicID.clear();
            }
        }
    }

    // Private instance variables

    private final HashMap<UUID,MVAAicID> mAdUUIDToAicID =
        new HashMap<UUID,MVAAicID>();
    private MVASessionState mSession;
    private Date mLastEventDate;

    // End

} // MVATrackerState
