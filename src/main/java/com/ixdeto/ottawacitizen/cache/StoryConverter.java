/*
 * Builds a single StoryData from a stream by letting StandaloneStoryReader send parse events to a
 * StoryDataAdapter, which calls back onComplete with the finished model.
 */
package com.ixdeto.ottawacitizen.cache;

import android.util.Log;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.dataadapter.StoryDataAdapter;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;
import com.ixdeto.ottawacitizen.models.reader.StandaloneStoryReader;

import java.io.InputStream;

public class StoryConverter implements ModelAdapter<StoryData>, FeedToObjectConverter<StoryData> {

	private StoryData _storyData;

	public StoryConverter() {
	}

	@Override
	public StoryData convert(InputStream data) {
		try {
			StandaloneStoryReader reader = new StandaloneStoryReader();
			StoryDataAdapter adapter = new StoryDataAdapter();
			// read must drive the adapter to call onComplete before it returns, since convert
			// hands back the field that callback sets.
			adapter.setOnModelComplete(this);
			reader.addReaderEventListener(adapter);

			reader.read(data);

			return _storyData;

		} catch (Exception e) {
			com.welvotec.library.logging.Log.e(Log.getStackTraceString(e));
			// Failures are logged and rethrown, with checked ones wrapped as unchecked.
			throw Throwables.propagate(e);
		}
	}

	@Override
	public void onComplete(StoryData model) {
		_storyData = model;
	}

}
