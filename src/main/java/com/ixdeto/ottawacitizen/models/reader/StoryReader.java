/*
 * Reads one JSON story object, as found inside a Stories or RelatedStories array, into listener
 * events. Images and Videos arrays are read through nested image and video readers that share this
 * reader's listeners. RelatedStories is skipped whole, so it yields no events. Nulls are dropped,
 * booleans are sent as boolean, strings and numbers are sent as text, and any other value is
 * skipped with a warning.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

public class StoryReader extends ModelReader {

  public static final String NAME = "Story";
  public static final String RELATED_STORIES = "RelatedStories";
  public static final String IMAGES = "Images";
  public static final String VIDEOS = "Videos";

  private final transient ImageReader _imageReader;
  private final transient VideoReader _videoReader;

  /**
   * getListeners returns the very collection just stored by super, so the nested readers share it
   * rather than holding a copy.
   */
  public StoryReader(Collection<ModelReaderEventListener> listeners) {
    super(listeners);

    _imageReader = new ImageReader(getListeners());
    _videoReader = new VideoReader(getListeners());
  }

  @Override
  public void read(JsonReader reader) throws IOException {
    onBeginObject(getName());

    reader.beginObject();

    while (reader.hasNext()) {
      String name = reader.nextName();

      if (name.equals(IMAGES)) {
        readArray(name, reader, _imageReader);
      } else if (name.equals(RELATED_STORIES)) {
        // related stories are not read here
        reader.skipValue();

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
