/*
 * Turns one JSON gallery object into listener events. Its string fields become properties, each
 * element of its Photos array is read by a nested ImageReader, and any other value is skipped.
 * Both readers report to one shared listener collection.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;

public class GalleryReader extends ModelReader {

  public static final String NAME = "Gallery";
  private static final String PHOTOS = "Photos";
  private final transient ImageReader _imageReader;

  public GalleryReader(Collection<ModelReaderEventListener> listeners) {
    super(listeners);
    _imageReader = new ImageReader(getListeners());
  }

  @Override
  public void read(JsonReader reader) throws IOException {
    onBeginObject(getName());
    reader.beginObject();

    while (reader.hasNext()) {
      String name = reader.nextName();

      // Photos must hold an array of objects; for {"Photos":[{"Url":"u"}]} listeners see
      // onBeginArray("Photos"), onBeginObject("Image"), onProperty("Url","u"),
      // onEndObject("Image"), onEndArray("Photos").
      if (PHOTOS.equals(name)) {
        readArray(name, reader, _imageReader);
      } else {
        if (JsonToken.STRING.equals(reader.peek())) {
          onProperty(name, reader.nextString());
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
