/*
 * Base class for the JSON readers. It holds a listener collection and forwards every event to each
 * listener in iteration order. It also provides readArray, which walks a JSON array and hands each
 * element to a child reader. Subclasses implement read to consume exactly one value, and getName
 * to label their begin and end events.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class ModelReader implements ModelReaderEventListener {

  /**
   * The protected constructor replaces this list with the caller's own collection rather than
   * filling it, so parent and child readers can share one list.
   */
  private transient Collection<ModelReaderEventListener> _listeners = new ArrayList<ModelReaderEventListener>();

  public ModelReader() {
  }

  protected ModelReader(Collection<ModelReaderEventListener> listeners) {
    _listeners = listeners;
  }

  /**
   * A listener already present, judged by equals, is not added again, so each one is notified once
   * per event.
   */
  public void addReaderEventListener(ModelReaderEventListener listener) {

    if (!_listeners.contains(listener)) {
      _listeners.add(listener);
    }
  }

  protected void removeReaderEventListener(ModelReaderEventListener listener) {
    if (_listeners.contains(listener)) {
      _listeners.remove(listener);
    }
  }

  public Collection<ModelReaderEventListener> getListeners() {
    return _listeners;
  }

  /**
   * The value must be an array. Each element is read by modelReader, which must consume exactly
   * one value per call or the loop falls out of step with the JSON.
   */
  protected void readArray(String name, JsonReader jsonReader, ModelReader modelReader) throws IOException {
    onBeginArray(name);
    jsonReader.beginArray();
    while (jsonReader.hasNext()) {
      modelReader.read(jsonReader);
    }
    jsonReader.endArray();
    onEndArray(name);
  }

  @Override
  public void onBeginObject(String name) {
    for (ModelReaderEventListener l : _listeners) {
      l.onBeginObject(name);
    }
  }

  @Override
  public void onProperty(String name, String value) {
    for (ModelReaderEventListener l : _listeners) {
      l.onProperty(name, value);
    }
  }

  @Override
  public void onProperty(String name, boolean value) {
    for (ModelReaderEventListener l : _listeners) {
      l.onProperty(name, value);
    }
  }

  @Override
  public void onProperty(String name, long value) {
    for (ModelReaderEventListener l : _listeners) {
      l.onProperty(name, value);
    }
  }

  @Override
  public void onBeginArray(String name) {
    for (ModelReaderEventListener l : _listeners) {
      l.onBeginArray(name);
    }
  }

  @Override
  public void onEndArray(String name) {
    for (ModelReaderEventListener l : _listeners) {
      l.onEndArray(name);
    }
  }

  @Override
  public void onEndObject(String name) {
    for (ModelReaderEventListener l : _listeners) {
      l.onEndObject(name);
    }
  }

  @Override
  public void onStart() {
    for (ModelReaderEventListener l : _listeners) {
      l.onStart();
    }
  }

  @Override
  public void onEnd() {
    for (ModelReaderEventListener l : _listeners) {
      l.onEnd();
    }
  }

  public abstract String getName();

  public abstract void read(JsonReader reader) throws IOException;
}
