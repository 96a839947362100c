/*
 * Reads one JSON object as an Image: a begin event, a property event for each string-valued field,
 * then an end event. Numbers, booleans, nulls, arrays and nested objects are skipped without an
 * event.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;

public class ImageReader extends ModelReader {

  public static final String NAME = "Image";

  public ImageReader(Collection<ModelReaderEventListener> listeners) {
    super(listeners);
  }

  @Override
  public void read(JsonReader reader) throws IOException {
    // This is sent before beginObject, so a value that is not an object still yields a begin event
    // with no matching end.
    onBeginObject(getName());
    reader.beginObject();

    while (reader.hasNext()) {
      String name = reader.nextName();

      if (JsonToken.STRING.equals(reader.peek())) {
        onProperty(name, reader.nextString());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();

    onEndObject(getName());
  }

  @Override
  public String getName() {
    return NAME;
  }
}
