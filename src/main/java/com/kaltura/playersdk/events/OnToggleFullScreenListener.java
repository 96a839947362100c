package com.kaltura.playersdk.events;

/**
 * Interface definition for a callback to be invoked when full screen is toggled.
 *
 */
public interface OnToggleFullScreenListener {
    /**
     * Called when full screen is toggled.
     */
    void onToggleFullScreen();
}
