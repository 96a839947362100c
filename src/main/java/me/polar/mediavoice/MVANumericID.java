/*
 * Base for typed long IDs. It prints as a plain decimal number, which MVAPixel sends as query
 * values, and it compares by value within one type.
 */
package me.polar.mediavoice;

import java.io.Serializable;

abstract class MVANumericID implements Serializable {
    private static final long serialVersionUID = 1L;
    protected final long mID;


    MVANumericID(long id) {
        mID = id;
    }


    long getID() {
        return mID;
    }


    @Override
    public String toString() {
        return Long.toString(mID);
    }


    @Override
    public boolean equals(Object other) {
        // this.getClass().isInstance(other) stops IDs of different subclasses from being equal, so
        // MVAAicID(3) is not equal to MVAEventID(3).
        return (other != null && this.getClass().isInstance(other)) && (mID == ((MVANumericID)other).mID);
    }

}
