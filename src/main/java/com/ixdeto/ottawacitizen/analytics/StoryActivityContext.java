package com.ixdeto.ottawacitizen.analytics;

/**
 * A context that shows a story; analytics reads its id and title.
 */
public interface StoryActivityContext extends ActivityContext {
	/**
	 * The story's id as StoryData gives it.
	 */
	String getId();
	String getTitle();
}
