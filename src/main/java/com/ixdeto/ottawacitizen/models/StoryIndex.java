/*
 * Serializable story summary holding an ID, title, abstract, timestamp, comment count and optional
 * image URL. Values are stored exactly as given, and the image flag is driven only by setImageUrl.
 */
package com.ixdeto.ottawacitizen.models;

public class StoryIndex implements Model {

    private static final long serialVersionUID = 1223966761815744633L;
    private String _id;

    private int _commentCount;

    private String _abstract;
    private String _title;
    private String _timeStamp;
    private String _imageUrl;

    private boolean _hasImage;

    /**
     * Gets the story abstract
     * @return
     */
    public String getAbstract()
    {
        return _abstract;
    }

    public void setAbstract(String value) {
        _abstract = value;
    }

    /**
     * Gets the story title
     * @return
     */
    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String val)
    {
        _title = val;
    }

    /**
     * Gets the story id
     * @return
     */
    public String getId()
    {
        return _id;
    }

    public void setID(String value)
    {
        _id = value;
    }

    public String getImageUrl () {
        return _imageUrl;
    }

    public void setImageUrl(String value)
    {
        _imageUrl = value;
        // The flag is raised on any call, including one passing null, and nothing shown here
        // clears it.
        _hasImage = true;
    }

    public String getTimeStamp()
    {
        return _timeStamp;
    }

    public void setTimeStamp(String value) {
        _timeStamp = value;
    }

    public int getCommentCount()
    {
        return _commentCount;
    }

    public boolean hasImage()
    {
        // Checks the URL as well as the flag, so setImageUrl(null) still reports no image.
        return _hasImage && _imageUrl != null;
    }
}
