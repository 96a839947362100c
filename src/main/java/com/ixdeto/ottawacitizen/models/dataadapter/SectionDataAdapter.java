/*
 * Turns reader events into SectionData objects. A Section object creates the section, Story and
 * Gallery objects are appended to its lists, and Image and Video objects are attached to the
 * currently open gallery or story. Each property is routed by the name on top of the name stack,
 * so it reaches only the innermost open object, and Long values are turned into strings first.
 * When a Section object closes, the built section is passed to the callback set through
 * setOnModelComplete. Closing any other tracked object clears its reference so later children are
 * not attached to it.
 */
package com.ixdeto.ottawacitizen.models.dataadapter;

import com.ixdeto.ottawacitizen.models.GalleryData;
import com.ixdeto.ottawacitizen.models.PhotoData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.VideoData;

/**
 * DataAdapter for converting a sectionData xml string into a {@link SectionData}
 * object.
 * <p>
 * This class is intended to be used with ModelReader, which sends it the
 * parsing events.
 * </p>
 */
public class SectionDataAdapter extends  ModelDataAdapter<SectionData> {

    protected static final String TAG = "SectionDataAdapter";
    /**
     * These hold the current object for each tracked element, and each is null outside its element
     * except _section, which keeps the last section after it closes.
     */
    private transient SectionData _section;
    private transient StoryData _storyData;
    private transient PhotoData _image;
    private transient GalleryData _gallery;
    private transient VideoData _video;

    @Override
    public void onBeginObject(final String name) {

        super.onBeginObject(name);

        if ("Section".equals(name)) {
            _section = new SectionData();
        } else if ("Story".equals(name)) {
            _storyData = new StoryData();
            _section.getAllStories().add(_storyData);
        } else if ("Image".equals(name)) {
            // An image goes to the open gallery first, otherwise to the open story; with neither
            // open, _image stays null and setGalleryImageProperty ignores its properties.
            if (_gallery != null) {
                _image = new PhotoData();
                _gallery.getPhotos().add(_image);
            } else if (_storyData != null) {
                _image = new PhotoData();
                _storyData.getPhotos().add(_image);
            }

        } else if ("Video".equals(name)) {
            if (_storyData != null) {
                _video = new VideoData();
                _storyData.getVideos().add(_video);
            }
        } else if ("Gallery".equals(name)) {
            _gallery = new GalleryData();
            // The gallery copies the section ID read so far, so the section's ID property must
            // arrive before its Gallery objects for the gallery to carry it.
            _gallery.setID(_section.getId());
            _section.getGalleryIndices().add(_gallery);
        }

        _nameStack.push(name);
    }

    @Override
    public void onProperty(final String name, final String value) {

        super.onProperty(name, value);

        if ("Section".equals(_nameStack.peek())) {
            setSectionProperties(name, value);
        } else if ("Story".equals(_nameStack.peek())) {
            setStoryProperties(name, value);
        } else if ("Image".equals(_nameStack.peek())) {
            setGalleryImageProperty(name, value);
        } else if ("Gallery".equals(_nameStack.peek())) {
            setGalleryProperty(name, value);
        } else if ("Video".equals(_nameStack.peek())) {
            setVideoProperty(name, value);
        }
    }

    @Override
    public void onProperty(final String name, final long value) {
        super.onProperty(name, value);

        // Numeric Section and Story properties such as ID go through the same string setters, so
        // an ID of 42 is stored as "42"; numbers on other objects are dropped.
        if ("Section".equals(_nameStack.peek())) {
            setSectionProperties(name, Long.toString(value));
        } else if ("Story".equals(_nameStack.peek())) {
            setStoryProperties(name, Long.toString(value));
        }

    }

    @Override
    public void onProperty(final String name, final boolean value) {
        super.onProperty(name, value);

        // Only AllowComments is read as a boolean, and only while a Story is the innermost open
        // object.
        if ("Story".equals(_nameStack.peek())) {
            setStoryProperties(name, value);
        }
    }

    @Override
    public void onEndObject(final String name) {
        super.onEndObject(name);

        // Fires once per Section object; _section is not cleared, so it still refers to the
        // delivered object afterwards.
        if ("Section".equals(name)) {
            // finished building section object.
            _callback.onComplete(_section);
        } else if ("Story".equals(name)) {
            _storyData = null;
        } else if ("Gallery".equals(name)) {
            _gallery = null;
        } else if ("Image".equals(name)) {
            _image = null;
        } else if ("Video".equals(name)) {
            _video = null;
        }

        _nameStack.pop();
    }

    private void setGalleryImageProperty(final String name, final String value) {
        if (_image == null) return;

        if ("Caption".equals(name)) {
            _image.setCaption(value);
        } else if ("Credit".equals(name)) {
            _image.setCredit(value);
        } else if ("Distributor".equals(name)) {
            _image.setDistributor(value);
        } else if ("URL".equals(name)) {
            _image.setUrl(value);
        }
    }


    private void setVideoProperty(String name, String value) {

        // Video properties outside a story have no target, since onBeginObject only creates a
        // video inside a story.
        if (_video == null) return;

        if ("URL".equals(name)) {
            _video.setUrl(value);

        } else if ("Id".equals(name)) {
            _video.setReferenceId(value);
        } else if ("Caption".equals(name)) {
            _video.setCaption(value);
        } else if ("Thumbnail".equals(name)) {
            _video.setThumbnailUrl(value);
        }
    }

    /**
     * Version is stored as the story timestamp, and names not listed here are ignored.
     */
    private void setStoryProperties(final String name, final String value) {
        if ("Abstract".equals(name)) {
            _storyData.setAbstract(value);
        } else if ("ID".equals(name)) {
            _storyData.setId(value);
        } else if ("Version".equals(name)) {
            _storyData.setTimeStamp(value);
        } else if ("Title".equals(name)) {
            _storyData.setTitle(value);
        } else if ("Body".equals(name)) {
            _storyData.setBody(value);
        } else if ("Byline".equals(name)) {
            _storyData.setByline(value);
        } else if ("URL".equals(name)) {
            _storyData.setStoryURL(value);
        } else if ("BaseURL".equals(name)) {
            _storyData.setBaseURL(value);
        }
    }

    private void setStoryProperties(final String name, final boolean value) {

        if ("AllowComments".equals(name)) {
            _storyData.setAllowComments(value);
        }
    }


    private void setSectionProperties(final String name, final String value) {
        if ("ID".equals(name)) {
            _section.setId(value);
        } else if ("Type".equals(name)) {
            _section.setType(value);
        } else if ("AdContentKey".equals(name)) {
            _section.setAdContentKey(value);
        } else if ("Name".equals(name)) {
            _section.setName(value);
        }
    }

    /**
     * Only Title is kept for a gallery; its ID comes from the section in onBeginObject.
     */
    private void setGalleryProperty(final String name, final String value) {
        if ("Title".equals(name)) {
            _gallery.setTitle(value);
        }
    }
}
