/*
 * Callback contract receiving player events, identified by its callback name.
 */
package com.kaltura.playersdk.events;

public abstract interface KPlayerEventListener {
    public abstract void onKPlayerEvent(Object event);

    public abstract String getCallbackName();

}
