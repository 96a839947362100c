package com.kaltura.playersdk.events;

import com.kaltura.playersdk.types.PlayerStates;

/**
 * Interface definition for a callback to be invoked when the player state changes (see PlayerStates values).
 */
public interface OnPlayerStateChangeListener {
	
	/**
	 * Called when the player state changes.
	 * 
	 * @param newState the new state as defined in PlayerStates.
	 */
	boolean onStateChanged(PlayerStates newState);
}
