/*
 * Reads a JSON Section object into listener events through a private inner ModelReader. Galleries
 * and Stories arrays go to a GalleryReader and a StoryReader. Strings are reported as text, whole
 * numbers as long, other numbers as text, and any other value is skipped. All readers share the
 * one listener collection given to the constructor, and getModelReader lets an enclosing reader,
 * such as the metadata reader, embed sections.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

public class SectionReader {

  public static final String NAME = "Section";
  public static final String GALLERIES = "Galleries";
  public static final String STORIES = "Stories";

  private final transient Collection<ModelReaderEventListener> _listeners;
  private final transient GalleryReader _galleryReader;
  private final transient StoryReader _storyReader;
  private final transient Reader _reader;

  /**
   * This starts with an empty list, so listeners must be added before read to receive events.
   */
  public SectionReader() {
    this(new ArrayList<ModelReaderEventListener>());
  }

  public SectionReader(Collection<ModelReaderEventListener> listeners) {
    _listeners = listeners;

    _galleryReader = new GalleryReader(listeners);
    _storyReader = new StoryReader(listeners);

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
   * This adds straight to the shared collection with no duplicate check, so a listener added twice
   * receives each event twice.
   */
  public void addReaderEventListener(ModelReaderEventListener listener) {
    _listeners.add(listener);
  }

  /**
   * An inner class, so that read can reach the enclosing gallery and story readers.
   */
  private class Reader extends ModelReader {

    public Reader(Collection<ModelReaderEventListener> listeners) {
      super(listeners);
    }

    public void read(JsonReader reader) throws IOException {
      onBeginObject(getName());
      reader.beginObject();

      while (reader.hasNext()) {
        String name = reader.nextName();

        if (name.equals(GALLERIES)) {
          readArray(name, reader, _galleryReader);
        } else if (name.equals(STORIES)) {
          readArray(name, reader, _storyReader);
        } else {
          if (reader.peek() == JsonToken.STRING) {
            onProperty(name, reader.nextString());
          } else if (reader.peek() == JsonToken.NUMBER) {
            // For 42, nextLong returns 42 and onProperty(name, 42L) is sent.
            long value;
            try {
              value = reader.nextLong();
            } catch (NumberFormatException e) {
              // A fractional or out-of-range number, such as 1.5, is left unread by nextLong and
              // is reported as its text.
              onProperty(name, reader.nextString());
              continue;
            }
            onProperty(name, value);
          } else {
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
