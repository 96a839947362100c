/*
 * Builds the analytics context for one story from its id and title. make chains it to the parent
 * of the activity's own base context, so the story takes the activity's place in the chain rather
 * than sitting below it.
 */
package com.ixdeto.ottawacitizen.analytics;

import android.app.Activity;

import com.google.common.base.Optional;
import com.ixdeto.ottawacitizen.models.StoryData;

/**
 * The context of a story shown by an activity, chained to that activity's parent context.
 */
public class StoryActivityContextImpl extends BaseActivityContext implements StoryActivityContext {
	private final String id;
	private final String title;

	private StoryActivityContextImpl(Optional<ActivityContext> parentContext, String id, String title) {
		super(parentContext);
		this.id = id;
		this.title = title;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public static StoryActivityContext make(Activity activity, StoryData story) {
		return new StoryActivityContextImpl(BaseActivityContext.make(activity).getParentContext(), story.getId(), story.getTitle());
	}
}
