/*
 * Holds a correlator string, either passed in or generated at random.
 */
package me.polar.mediavoice;

import java.util.Random;

final class DFPCorrelator {
    private final String mValue;

    DFPCorrelator() {
        Random random = new Random();
        // Truncation gives a whole number in [0, 10^16), written in decimal.
        double doubleValue = random.nextDouble() * 10000000000000000.0;
        long longValue = (long)doubleValue;
        mValue = Long.toString(longValue);
    }

    DFPCorrelator(String value) {
        mValue = value;
    }

    String getCorrelator() {
        return mValue;
    }
}
