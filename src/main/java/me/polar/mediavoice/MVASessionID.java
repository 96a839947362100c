/*
 * Typed numeric ID for sessions.
 */
package me.polar.mediavoice;

final class MVASessionID extends MVANumericID {
    private static final long serialVersionUID = 1L;

    MVASessionID(long id) {
        super(id);
    }
}
