/*
 * Reads a top-level JSON object as MetaData: string fields become properties, each Sections
 * element goes to the section reader, and other values are skipped. The stream form wraps this in
 * onStart and onEnd.
 */
package com.ixdeto.ottawacitizen.models.reader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MetaDataReader extends ModelReader {

  public static final String NAME = "MetaData";
  private static final String SECTIONS = "Sections";

  /**
   * This runs after the ModelReader constructor has created the listener list, so the section
   * readers share this reader's listeners, including ones added later.
   */
  private final transient SectionReader _sectionReader = new SectionReader(getListeners());

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * The stream is not closed here, and if read throws, onEnd is not sent.
   */
  public void read(InputStream inputStream) throws IOException {
    onStart();

    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    JsonReader jsonReader = new JsonReader(inputStreamReader);

    read(jsonReader);

    onEnd();
  }

  public void read(JsonReader reader) throws IOException {
    onBeginObject(getName());
    reader.beginObject();

    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals(SECTIONS)) {
        readArray(name, reader, _sectionReader.getModelReader());
      } else if (reader.peek() == JsonToken.STRING) {
        onProperty(name, reader.nextString());
      } else {
        reader.skipValue();
      }
    }

    reader.endObject();
    onEndObject(getName());
  }
}
