package me.polar.mediavoice;

import java.util.Properties;

/**
 * A property bag shared by every NativeAdRequest linked through Builder.setCorrelation. Both
 * accessors lock the instance, so requests on different threads can use it.
 */
final class NativeAdCorrelation {

    private final Properties mProperties = new Properties();

    /**
     * Sets the specified property, or removes it if {@code value} is {@code null}.
     *
     * @param key the key of the property
     * @param value the value of the property, or {@code null} to remove it
     * @see java.util.Properties#setProperty(String, String)
     */
    synchronized void setProperty(String key, String value) {
        // Properties does not accept null values, so a null value removes the key instead.
        if (value != null) {
            mProperties.setProperty(key, value);
        }
        else {
            mProperties.remove(key);
        }
    }

    /**
     * @param key the property key.
     * @see java.util.Properties#getProperty(String)
     */
    synchronized String getProperty(String key) {
        return mProperties.getProperty(key);
    }

}
