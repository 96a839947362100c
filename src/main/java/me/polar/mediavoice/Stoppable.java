package me.polar.mediavoice;

/**
 * Handle for an action that can be ended before it finishes.
 */
public interface Stoppable {
    /**
     * Stop an ongoing action.
     */
    void stop();
}
