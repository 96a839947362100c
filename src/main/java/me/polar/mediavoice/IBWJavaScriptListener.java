/*
 * Receives the parsed tag or the error from the IBW page bridge.
 */
package me.polar.mediavoice;

interface IBWJavaScriptListener {
    void onIBWAdTag(NativeAdTag tag);
    void onIBWError();
}
