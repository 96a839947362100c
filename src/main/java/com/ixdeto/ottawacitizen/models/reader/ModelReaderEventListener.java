/*
 * Callbacks for a streamed read: start and end of a whole read, object and array boundaries by
 * name, and named text, boolean or long properties.
 */
package com.ixdeto.ottawacitizen.models.reader;

public interface ModelReaderEventListener {

  public void onBeginObject(String name);

  public void onProperty(String name, String value);

  public void onProperty(String name, boolean value);

  public void onProperty(String name, long value);

  public void onBeginArray(String name);

  public void onEndArray(String name);

  public void onEndObject(String name);

  public void onStart();

  public void onEnd();
}
