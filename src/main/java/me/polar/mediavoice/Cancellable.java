/*
 * Handle returned by fetchTag so a caller can stop a pending request.
 */
package me.polar.mediavoice;

interface Cancellable {
    void cancel();
}
