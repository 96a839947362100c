/*
 * Turns a JSON array of story objects into a RelatedStoryList tagged with the id of the story the
 * list belongs to. convert wraps the stream in a Gson JsonReader, parseRelatedStories walks the
 * array, and readStory builds one StoryData per element from four known fields.
 */
package com.ixdeto.ottawacitizen.cache;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdeto.ottawacitizen.models.RelatedStoryList;
import com.ixdeto.ottawacitizen.models.StoryData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QueryRelatedStoryConverter implements FeedToObjectConverter<RelatedStoryList> {

	private final transient String _storyId;
	
	public QueryRelatedStoryConverter(String storyId) {
		_storyId = storyId;
	}

	@Override
	public RelatedStoryList convert(InputStream data) {
		InputStreamReader inputStreamReader = new InputStreamReader(data);
		JsonReader jsonReader = new JsonReader(inputStreamReader);
		return parseRelatedStories(jsonReader);
	}
	
	private RelatedStoryList parseRelatedStories(JsonReader reader) {
		RelatedStoryList list;
		try {
			list = new RelatedStoryList(_storyId);
			reader.beginArray();
			while (reader.hasNext()) {
				list.add(readStory(reader));
			}
			reader.endArray();
		} catch (IOException e) {
			com.welvotec.library.logging.Log.e(Log.getStackTraceString(e));
			// Any IOException, malformed JSON included, discards the partly filled list, so
			// callers get null rather than a partial result.
			list = null;
		}
		return list;
	}
	
	private StoryData readStory(JsonReader reader) throws IOException {
		StoryData story = new StoryData();

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("Abstract".equals(name)) {
				story.setAbstract(reader.nextString());
			} else if ("ID".equals(name)) {
				// The numeric ID is kept as text, so 12345 becomes "12345".
				story.setId(Long.toString(reader.nextLong()));
			} else if ("PublishedOn".equals(name)) {
				story.setTimeStamp(reader.nextString());
			} else if ("Title".equals(name)) {
				story.setTitle(reader.nextString());
			} else {
				// Unknown keys are skipped whole, including nested objects or arrays.
				reader.skipValue();
			}
		}
		reader.endObject();

		return story;
	}
}
