/*
 * Immutable record of one tracked event: the event, session, vic and aic IDs plus the user UUID.
 * The constructor rejects null for every ID except the aic ID.
 */
package me.polar.mediavoice;

import java.util.UUID;

final class MVAEvent {
    private final MVAEventID mEventID;
    private final MVASessionID mSessionID;
    private final MVAVicID mVicID;
    private final MVAAicID mAicID;
    private final UUID mUserID;


    /**
     * aicID may be null. In MVAPixel.uri() a null aic ID means the "a" query parameter is left
     * out.
     */
    MVAEvent(MVAEventID eventID, MVASessionID sessionID, MVAVicID vicID, MVAAicID aicID, UUID userID) {
        if (eventID == null) {
            throw new IllegalArgumentException("eventID is null");
        }
        if (sessionID == null) {
            throw new IllegalArgumentException("sessionID is null");
        }
        if (vicID == null) {
            throw new IllegalArgumentException("vicID is null");
        }
        if (userID == null) {
            throw new IllegalArgumentException("userID is null");
        }

        mEventID = eventID;
        mSessionID = sessionID;
        mVicID = vicID;
        mAicID = aicID;
        mUserID = userID;
    }


    MVAEventID getEventID() {
        return mEventID;
    }

    MVASessionID getSessionID() {
        return mSessionID;
    }

    MVAVicID getVicID() {
        return mVicID;
    }

    MVAAicID getAicID() {
        return mAicID;
    }

    UUID getUserID() {
        return mUserID;
    }

}
