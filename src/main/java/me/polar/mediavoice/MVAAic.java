/*
 * Pairs a session ID with an aic ID, and is serializable so it can be stored in a session state. A
 * null aic ID falls back to ID 1.
 */
package me.polar.mediavoice;

import java.io.Serializable;

final class MVAAic implements Serializable {
    private static final long serialVersionUID = 1L;
    private final MVASessionID mSessionID;
    private final MVAAicID mAicID;


    MVAAic(MVASessionID sessionID, MVAAicID aicID) {
        mSessionID = sessionID;
        if (aicID != null) {
            mAicID = aicID;
        } else {
            mAicID = new MVAAicID(1);
        }
    }

    MVAAicID getAicID() {
        return mAicID;
    }

    MVASessionID getSessionID() {
        return mSessionID;
    }
}
