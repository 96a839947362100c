/*
 * Holds one session's counters and the vics and aics created in it, keyed by the session ID and a
 * persistent user UUID. newEvent() resolves or allocates a vic and an aic, then builds an event
 * from them. A new session keeps the user ID but starts fresh lists and counters.
 */
package me.polar.mediavoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

final class MVASessionState implements Serializable {
    private static final long serialVersionUID = 1L;

    private MVASessionID mSessionID;
    private final UUID mUserID;
    private MVAVicID mNextVicID;
    private MVAAicID mNextAicID;

    private ArrayList<MVAVic> mVics;
    private ArrayList<MVAAic> mAics;


    MVASessionState(MVASessionID sessionID, UUID userID) {
        mVics = new ArrayList<>();
        mAics = new ArrayList<>();

        if (sessionID != null) {
            mSessionID = sessionID;
        } else {
            mSessionID = new MVASessionID(1);
        }

        if (userID == null) {
            mUserID = UUID.randomUUID();
        } else {
            mUserID = userID;
        }

        // Vic 1 is created up front, so allocation starts at vic 2 and aic 1.
        mNextVicID = new MVAVicID(2);
        mNextAicID = new MVAAicID(1);

        mVics.add(new MVAVic(mSessionID, new MVAVicID(1)));
    }


    MVASessionState sessionByIncrementingSessionID() {
        // Math.max guards against wraparound: an ID of Long.MAX_VALUE plus one wraps negative, so
        // the next session becomes 1.
        MVASessionID nextSessionID = new MVASessionID((Math.max(mSessionID.getID() + 1, 1)));
        return new MVASessionState(nextSessionID, mUserID);
    }

    /**
     * An unknown or null ID allocates the next one. On a fresh state, newEvent(null, null) creates
     * vic 2 and aic 1, leaving next IDs of 3 and 2, while a vic ID of 1 reuses the initial vic.
     * The vic's event counter is advanced only after the event has read it.
     */
    MVAEvent newEvent(MVAVicID vicID, MVAAicID aicID) {
        MVASessionID sessionID = mSessionID;

        MVAVic vic = matchingVic(sessionID, vicID);
        if (vic == null) {
            vic = new MVAVic(sessionID, mNextVicID);
            mVics.add(vic);
            mNextVicID = new MVAVicID(Math.max(mNextVicID.getID() + 1, 1));
        }

        MVAAic aic = matchingAic(sessionID, aicID);
        if (aic == null) {
            aic = new MVAAic(sessionID, mNextAicID);
            mAics.add(aic);
            mNextAicID = new MVAAicID(Math.max(mNextAicID.getID() + 1, 1));
        }

        MVAEvent event = new MVAEvent(vic.getNextEventID(), sessionID, vic.getVicID(), aic.getAicID(), mUserID);
        vic.incrementNextEventID();

        return event;
    }


    private MVAVic matchingVic(MVASessionID sessionID, MVAVicID vicID) {
        if (sessionID == null || vicID == null) {
            return null;
        }

        for (MVAVic vic : mVics) {
            // Matching relies on MVANumericID.equals, so only IDs of the same type and value
            // match.
            if (vic.getSessionID().equals(sessionID) && vic.getVicID().equals(vicID)) {
                return vic;
            }
        }

        return null;
    }


    private MVAAic matchingAic(MVASessionID sessionID, MVAAicID aicID) {
        if (sessionID == null || aicID == null) {
            return null;
        }

        for (MVAAic aic : mAics) {
            if (aic.getSessionID().equals(sessionID) && aic.getAicID().equals(aicID)) {
                return aic;
            }
        }

        return null;
    }
}
