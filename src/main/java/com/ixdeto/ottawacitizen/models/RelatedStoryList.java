/*
 * Serializable list of StoryData tagged with the ID of the story they relate to, which is fixed at
 * construction.
 */
package com.ixdeto.ottawacitizen.models;

public class RelatedStoryList extends SerializableList<StoryData> {
    private static final long serialVersionUID = -932263079426715990L;

    private final String _storyId;

    public RelatedStoryList(String storyId) {
        _storyId = storyId;
    }

    public String getRelatedTo() {
        return _storyId;
    }
}
