package com.ixdeto.ottawacitizen.cache;

import android.util.Log;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.models.SerializableList;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.dataadapter.StoryDataAdapter;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;
import com.ixdeto.ottawacitizen.models.reader.SectionReader;

import java.io.InputStream;

/**
 * Reads the breaking news feed, a section-shaped object whose "Stories" are the breaking stories,
 * into a list of those stories in feed order; no stories give an empty list.
 */
public class BreakingNewsConverter implements FeedToObjectConverter<SerializableList<StoryData>> {

	public BreakingNewsConverter() {
	}

	@Override
	public SerializableList<StoryData> convert(InputStream data) {
		try {
			final SerializableList<StoryData> stories = new SerializableList<StoryData>();

			StoryDataAdapter adapter = new StoryDataAdapter();
			adapter.setOnModelComplete(new ModelAdapter<StoryData>() {
				@Override
				public void onComplete(StoryData story) {
					// Called as each story completes during read, so the list keeps feed order.
					stories.add(story);
				}
			});

			SectionReader reader = new SectionReader();
			reader.addReaderEventListener(adapter);
			// Reads the whole stream before returning, so the list is complete when returned.
			reader.read(data);

			return stories;

		} catch (Exception e) {
			com.welvotec.library.logging.Log.e(Log.getStackTraceString(e));
			// Logged, then thrown on unchecked; no partial list is ever returned.
			throw Throwables.propagate(e);
		}
	}
}
