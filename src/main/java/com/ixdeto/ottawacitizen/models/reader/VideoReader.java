/*
 * Reads one JSON object as a Video: a begin event, a property for each string-valued field, then
 * an end event. Every other value, including numbers and booleans, is skipped without an event.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;

public class VideoReader extends ModelReader {

  public static final String NAME = "Video";

  public VideoReader(Collection<ModelReaderEventListener> listeners) {
    super(listeners);
  }

  @Override
  public void read(JsonReader reader) throws IOException {
    onBeginObject(getName());
    reader.beginObject();

    while (reader.hasNext()) {
      String name = reader.nextName();

      // For {"Url":"u","Length":30}, only Url is reported.
      if (JsonToken.STRING.equals(reader.peek())) {
        onProperty(name, reader.nextString());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();

    onEndObject(getName());
  }

  public String getName() {
    return NAME;
  }
}
