package com.ixdeto.ottawacitizen.models;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A section's stories, galleries and related indices. The first story is the main story.
 */
public class SectionData implements Model {

    public static final String AD_CONTENT_KEY = "com.ixdeto.ottawacitizen.models.SectionData.AdContentKey";

    private static final long serialVersionUID = -3108140756990457431L;

    private final List<GalleryData> _galleries = new ArrayList<>();
    private final List<StoryIndex> _relatedStoryIndices = new ArrayList<>();
    private final List<StoryData> _stories = new ArrayList<>();
    private String _type;
    private String _name;
    private String _adContentKey;

    private String _id;

    @Override
    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * A missing key is set to "news" on first read and kept from then on.
     */
    public String getAdContentKey() {
        if (_adContentKey == null) {
            Log.e("ad-content-key-missing, defaulting to news");
            _adContentKey = "news";
        }
        return _adContentKey;
    }

    public void setId(String value) {
        _id = value;
    }

    public void setType(String value) {
        _type = value;
    }

    public String getType() {
        return _type;
    }

    public StoryData getMainStory() {
        return _stories.size() > 0 ? _stories.get(0) : null;
    }

    /**
     * Gets the regular stories (all except top story) for this section
     *
     * @return
     */
    public List<StoryData> getRegularStories() {
        // A view onto the backing list, so changes to the list show through; it is empty when
        // there is one story or none.
        return _stories.isEmpty() ? _stories : _stories.subList(1, _stories.size());
    }

    /**
     * Gets all stories for this section (including the top story)
     *
     * @return
     */
    public List<StoryData> getAllStories() {
        return _stories == null ? ImmutableList.<StoryData>of() : _stories;
    }

    public List<StoryIndex> getRelatedStoryIndices() {
        return _relatedStoryIndices;
    }

    public List<GalleryData> getGalleryIndices() {
        return _galleries;
    }

    public void setAdContentKey(String value) {
        // "lifestyle" is stored as "life"; every other value, null included, is kept as given.
        if (TextUtils.equals(value, "lifestyle")) {
            _adContentKey = "life";
        } else {
            _adContentKey = value;
        }
    }

    public void setName(String value) {
        _name = value;
    }

    /**
     * Searches the stories for a story with a matching ID.
     *
     * @param id The ID to look for
     * @return Returns the story if found with a matching id, null otherwise
     */
    public StoryData findStory(String id) {
        if (_stories != null) {
            for (StoryData data : _stories) {
                // A story with a null id throws NullPointerException here.
                if (data.getId().equals(id)) {
                    return data;
                }
            }
        } else {
            Log.w("findStory called on a section with no stories.");
        }
        return null;
    }

    public boolean hasGallery() {
        return !_galleries.isEmpty();
    }

    public GalleryData getDefaultGallery() {
        return _galleries.isEmpty() ? null : _galleries.get(0);
    }

    /**
     * Both gallery getters throw when there are no galleries; check hasGallery first.
     */
    public String getGalleryTitle() {
        return _galleries.get(0).getTitle();
    }

    public GalleryEntry getGalleryPhoto() {
        List<PhotoData> galleryPhotos= _galleries.get(0).getPhotos();
        return galleryPhotos.isEmpty() ? null : galleryPhotos.get(0);
    }

    public int getStoryCount() {
        return _stories == null ? 0 : _stories.size();
    }

    @Override
    public int hashCode() {
        int hashcode = 0;

        // use the xor operation with the hashcode of the story ID to derive a hashcode for this section
        for (StoryData storyIndexData : _stories) {
            // Each step folds the running value into itself, so story order changes the result.
            hashcode += storyIndexData.getId().hashCode() ^ hashcode;
        }
        return hashcode;
    }

    @Override
    public boolean equals(Object otherSectionAsObject) {
        boolean result = false;
        if (otherSectionAsObject != null && otherSectionAsObject instanceof SectionData) {
            SectionData otherSection = (SectionData) otherSectionAsObject;
            // Equal when the id, name, type and story ids, in order, are the same.
            result = TextUtils.equals(_id, otherSection._id) && TextUtils.equals(_name, otherSection._name)
                    && TextUtils.equals(_type, otherSection._type) && _stories.size() == otherSection._stories.size();
            for (int i = 0; result && i < _stories.size(); i++) {
                result = TextUtils.equals(_stories.get(i).getId(), otherSection._stories.get(i).getId());
            }
        }
        return result;
    }
}
