/*
 * Holds a session ID, a vic ID that defaults to 1 when null, and a next-event counter that starts
 * at 1 and can be stepped. It is serializable along with the rest of the tracker state.
 */
package me.polar.mediavoice;

import java.io.Serializable;

// Internal
final class MVAVic implements Serializable {

    // Private static final constants

    private static final long serialVersionUID = 1;

    // Public constructors

    MVAVic(
        final MVASessionID sessionID,
        final MVAVicID vicID) {

        // Implementation

        // Initialize
        mSessionID = sessionID;
        if (vicID != null) {
            mVicID = vicID;
        } else {
            mVicID = new MVAVicID(1);
        }
        mNextEventID = new MVAEventID(1);

    }

    // Public instance methods

    // Increments the next event ID, never going below 1
    void incrementNextEventID() {
        // The lock makes reading, incrementing and replacing the counter one step for concurrent
        // callers of this method.
        synchronized(this) {
            long nextEventIDAsLong = mNextEventID.getID();
            ++nextEventIDAsLong;
            // This covers overflow: from Long.MAX_VALUE the increment wraps to Long.MIN_VALUE, and
            // the counter restarts at 1.
            nextEventIDAsLong = Math.max(nextEventIDAsLong, 1);
            MVAEventID nextEventID = new MVAEventID(
                nextEventIDAsLong);
            mNextEventID = nextEventID;
        }
    }

    MVAVicID getVicID() {
        return mVicID;
    }

    MVASessionID getSessionID() {
        return mSessionID;
    }

    MVAEventID getNextEventID() {
        return mNextEventID;
    }

    // Private instance variables

    private final MVASessionID mSessionID;
    private final MVAVicID mVicID;
    private MVAEventID mNextEventID;

    // End

} // MVAVic
