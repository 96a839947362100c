/*
 * Serializable gallery model with a title, an ID set through setID, and a mutable list of
 * PhotoData. getPhotos returns the live list, so callers fill it in place, and getPhotoCount
 * reports its current size.
 */
package com.ixdeto.ottawacitizen.models;

import java.util.ArrayList;
import java.util.List;

public class GalleryData implements Model {

    private static final long serialVersionUID = -1247116649613838158L;

    private String _galleryTitle;
    private final List<PhotoData> _galleryPhotos = new ArrayList<>();
    private String _id;

    public String getTitle() {
        return _galleryTitle;
    }

    public List<PhotoData> getPhotos() {
        return _galleryPhotos;
    }

    public void setID(String value) {
        _id = value;
    }

    @Override
    public String getId() {
        return _id;
    }

    public void setTitle(String value) {
        _galleryTitle = value;
    }

    public int getPhotoCount() {
        return _galleryPhotos.size();
    }
}
