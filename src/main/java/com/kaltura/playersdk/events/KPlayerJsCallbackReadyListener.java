/*
 * Single-method callback notified when the player's JavaScript callback is ready.
 */
package com.kaltura.playersdk.events;

public abstract interface KPlayerJsCallbackReadyListener {
	public abstract void jsCallbackReady();
}
