/*
 * Holds the SDK version string as a package-private compile-time constant.
 */
package me.polar.mediavoice;

final class Config {
    static final String SDK_VERSION = "1.3.1";
}
