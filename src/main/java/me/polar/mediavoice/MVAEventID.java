/*
 * Typed numeric ID used for event counters.
 */
package me.polar.mediavoice;

final class MVAEventID extends MVANumericID {
    private static final long serialVersionUID = 1L;

    MVAEventID(long eventID) {
        super(eventID);
    }
}
