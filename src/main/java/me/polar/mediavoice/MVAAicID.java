/*
 * Typed numeric ID used for aic counters.
 */
package me.polar.mediavoice;

final class MVAAicID extends MVANumericID {
    private static final long serialVersionUID = 1L;

    MVAAicID(long aicID) {
        super(aicID);
    }
}
