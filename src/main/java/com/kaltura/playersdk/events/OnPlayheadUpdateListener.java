package com.kaltura.playersdk.events;

/**
 * Interface definition for a callback to be invoked when the playhead is updated.
 *
 */
public interface OnPlayheadUpdateListener {

    /**
     * Called when the playhead is updated.
     * @param currentTime current time of the player.
     */
    void onPlayheadUpdated(int currentTime);
}
