/*
 * Parcelable gallery item exposing a caption, credit text and image URL.
 */
package com.ixdeto.ottawacitizen.models;

import android.os.Parcelable;

public interface GalleryEntry extends Parcelable {
    public String getCaption();

    public String getCreditInfo();

    public String getImageURL();
}
