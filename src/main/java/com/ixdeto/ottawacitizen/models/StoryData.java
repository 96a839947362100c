package com.ixdeto.ottawacitizen.models;

import com.google.common.collect.ImmutableList;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Full story model. Text setters remove carriage returns and throw on null.
 */
public class StoryData implements Model {

    private static final long serialVersionUID = 7373293691847267487L;
    private String _id;
    private int _commentCount;
    private int _adPosition;
    private Date _date;
    private String _abstract;
    private String _body;
    private String _title;
    private String _byLine;
    private String _storyURL;
    private String _baseURL;

    private String _timeStamp;
    private boolean _allowComments;

    private final List<PhotoData> _photos = new ArrayList<>();
    private final List<VideoData> _videos = new ArrayList<>();

    /**
     * Gets whether comments are allowed on this story
     *
     * @return The value set for allowComments
     */
    public boolean allowComments() {
        return _allowComments;
    }

    /**
     * Sets whether comments should be allowed on this story
     *
     * @param allowComments
     */
    public void setAllowComments(boolean allowComments) {
        _allowComments = allowComments;
    }

    /**
     * Returns the Abstract for this Story
     *
     * @return The value set for the story abstarct.
     */
    public String getAbstract() {
        return _abstract;
    }

    /**
     * Sets the abstract for this story
     *
     * @param abstractText The string to use for the abstract value
     */
    public void setAbstract(String abstractText) {
        // Removing "\r" leaves Windows line endings as plain "\n".
        _abstract = abstractText.replaceAll("\r", "");
    }

    /**
     * Gets the URL of the story on the Ottawa Citizen website
     *
     * @return The URL of the story on the Ottawa Citizen website
     */
    public String getStoryURL() {
        return _storyURL;
    }

    /**
     * Sets the URL of the story on the Ottawa Citizen website
     *
     * @param val The URL to be used for the story URL
     */
    public void setStoryURL(String val) {
        _storyURL = val;
    }

    /**
     * Gets the body / content text
     *
     * @return The body / content text
     */
    public String getBody() {
        return _body;
    }

    /**
     * Index of the (n+1)th occurrence of c, e.g. ("a,b,c", ',', 1) gives 3; returns -1 when there
     * are fewer.
     */
    private int nthOccurrence(String str, char c, int n) {
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos + 1);
        return pos;
    }

    /**
     * Sets the body / content text
     *
     * @param body The body / content text
     */
    public void setBody(String body) {
        _body = body.replaceAll("\r", "");
    }

    /**
     * Gets the ID of the story
     *
     * @return The story ID
     */
    public String getId() {
        return _id;
    }


    /**
     * Assigns the story ID
     *
     * @param value The story ID to assign
     */
    public final void setId(String value) {
        _id = value;
    }


    /**
     * Returns the top image for the story item
     * Can return null if photo and videos are empty
     *
     * @return
     */
    public GalleryEntry getArticleTopPhoto() {
        // Photos come before videos, so this is the first photo when there is one.
        List<GalleryEntry> items = getGalleryItems();
        return items.isEmpty() ? null : items.get(0);

    }

    /**
     * Returns a new immutable copy on every call; adding to it throws.
     */
    public List<GalleryEntry> getGalleryItems() {
        return ImmutableList.<GalleryEntry>builder()
                .addAll(_photos)
                .addAll(_videos)
                .build();
    }

    /**
     * Returns the number of comments associated with the story item
     *
     * @return
     */
    public final int getCommentCount() {
        return _commentCount;
    }

    public final String getByLine()
    {
        return _byLine;
    }

    public final void setCommentCount(int count) {
        _commentCount = count;
    }


    /**
     * Gets the date a story was published
     *
     * @return The publication timestamp
     */
    public String getTimeStamp() {
        return _timeStamp;
    }

    public Date getDate() {
        return _date;
    }

    /**
     * Assigns the date a story was published
     *
     * @param value The timestamp to assign
     */
    public final void setTimeStamp(String value) {
        _timeStamp = value;
        _date = Tools.convertToPostmediaDate(value);
    }

    /**
     * Gets the title of the story
     *
     * @return The story title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Assigns the title of the story
     *
     * @param val The story title
     */
    public void setTitle(String val) {
        _title = val.replaceAll("\r", "");
    }

    public List<PhotoData> getPhotos() {
        return _photos;
    }

    public List<VideoData> getVideos() {
        return _videos;
    }

    public void setByline(String value) {
        _byLine = value.replaceAll("\r", "");
    }

    public String getImageUrl() {
        GalleryEntry gi = getArticleTopPhoto();
        return gi != null ? gi.getImageURL() : null;
    }

    public boolean hasImage() {
        return (_photos != null && !_photos.isEmpty()) || (_videos != null && !_videos.isEmpty());
    }

    public String getBaseURL() {
        return _baseURL;
    }

    public void setBaseURL(String _baseURL) {
        this._baseURL = _baseURL;
    }
}
