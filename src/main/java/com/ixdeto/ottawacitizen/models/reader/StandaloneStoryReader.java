/*
 * Reads a single top-level JSON story object into listener events through a private inner
 * ModelReader. Images, RelatedStories and Videos arrays go to an ImageReader, a StoryReader and a
 * VideoReader. Other fields become properties: nulls are dropped, booleans are kept as boolean,
 * and strings and numbers are both sent as text. Each related story is read in full as a Story
 * object, but StoryReader skips any RelatedStories it finds, so nesting stops after one level.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class StandaloneStoryReader {

  private static final String NAME = "Story";
  private static final String RELATED_STORIES = "RelatedStories";
  private static final String IMAGES = "Images";
  private static final String VIDEOS = "Videos";

  private final transient Collection<ModelReaderEventListener> _listeners;
  private final transient StoryReader _relatedStoryReader;
  private final transient ImageReader _imageReader;
  private final transient VideoReader _videoReader;
  private final transient Reader _reader;

  public StandaloneStoryReader() {
    this(new ArrayList<ModelReaderEventListener>());
  }

  /**
   * Every nested reader gets the same listener collection, so a listener added through
   * addReaderEventListener sees events from all of them.
   */
  public StandaloneStoryReader(Collection<ModelReaderEventListener> listeners) {
    _listeners = listeners;

    _relatedStoryReader = new StoryReader(listeners);
    _imageReader = new ImageReader(listeners);
    _videoReader = new VideoReader(listeners);

    _reader = new Reader(listeners);
  }

  public void read(InputStream inputStream) throws IOException {
    _reader.onStart();

    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    JsonReader jsonReader = new JsonReader(inputStreamReader);

    _reader.read(jsonReader);

    _reader.onEnd();
  }

  public ModelReader getModelReader() {
    return _reader;
  }

  /**
   * There is no duplicate check, so a listener added twice receives every event twice.
   */
  public void addReaderEventListener(ModelReaderEventListener listener) {
    _listeners.add(listener);
  }

  private class Reader extends ModelReader {

    public Reader(Collection<ModelReaderEventListener> listeners) {
      super(listeners);
    }

    public void read(JsonReader reader) throws IOException {
      onBeginObject(getName());
      reader.beginObject();

      while (reader.hasNext()) {
        String name = reader.nextName();

        if (name.equals(IMAGES)) {
          readArray(name, reader, _imageReader);
        } else if (name.equals(RELATED_STORIES)) {
          readArray(name, reader, _relatedStoryReader);
        } else if (name.equals(VIDEOS)) {
          readArray(name, reader, _videoReader);
        } else {

          if (JsonToken.NULL.equals(reader.peek())) {
            reader.nextNull();
          } else if (JsonToken.BOOLEAN.equals(reader.peek())) {
            onProperty(name, reader.nextBoolean());
          } else if (JsonToken.STRING.equals(reader.peek()) || JsonToken.NUMBER.equals(reader.peek())) {
            onProperty(name, reader.nextString());
          } else {
            // Arrays and objects under any other name land here and are skipped with a warning.
            Log.w(String.format((Locale) null, "Skipping json property with name %s", name));
            reader.skipValue();
          }
        }
      }

      reader.endObject();
      onEndObject(getName());
    }

    public String getName() {
      return NAME;
    }
  }
}
