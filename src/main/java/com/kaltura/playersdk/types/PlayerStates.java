package com.kaltura.playersdk.types;

/**
 * this enum describes the playback state of the video.
 *
 */

public enum PlayerStates {
	
	/**
	 * Indicates video playing just started.
	 */
	START,
	
	/**
	 * media file is being loaded.
	 */
	LOAD,
	
	/**
	 * Indicates media video has started playing.
	 */
	PLAY,
	
	/**
	 * media video is paused.
	 */
	PAUSE,
	
	/**
	 *  media video playing has ended.
	 */
	END,
	
	/**
	 * Indicating player is seeking a position.
	 */
	SEEKING,
	
	/**
	 * Indicating player finished seeking a position.
	 */
	SEEKED
}
