package com.kaltura.playersdk.events;

/**
 * Interface definition for a callback to be invoked with progress updates.
 *
 */
public interface OnProgressListener {
	
	/**
	 * Called with a progress update.
	 * 
	 * @param sec current progress value.
	 */
	void onProgressUpdate(int sec);
}
