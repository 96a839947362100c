/*
 * Photo model with a caption, credit, distributor and image URL. It is Serializable as a Model and
 * Parcelable so it can pass between Android components. Its ID is not stored but derived from the
 * image URL. CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.ixdeto.ottawacitizen.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoData implements Model, Parcelable, GalleryEntry {

    private static final long serialVersionUID = 872738100114595101L;


    private String _caption;
    private String _credit;
    private String _distributor;
    private String _imageURL;

    public PhotoData() {
    }

    private PhotoData(Parcel input) {
        readFromParcel(input);
    }

    public String getCaption() {
        return _caption;
    }

    public String getCreditInfo() {
        return _credit;
    }

    public String getDistributor() {
        return _distributor;
    }

    public String getImageURL() {
        return _imageURL;
    }

    @Override
    public String getId() {
        // A URL ending in /images/abc.jpg gives abc.jpg, so images with the same file name under
        // different paths share an ID.
        Uri uri = Uri.parse(_imageURL);
        return uri.getLastPathSegment();
    }

    public void setCaption(String value) {
        _caption = value;
    }

    public void setCredit(String value) {
        _credit = value;
    }

    public void setDistributor(String value) {
        _distributor = value;
    }

    public void setUrl(String value) {
        _imageURL = value;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_caption);
        parcel.writeString(_credit);
        parcel.writeString(_distributor);
        parcel.writeString(_imageURL);
    }

    public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>() {
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }

        public PhotoData createFromParcel(Parcel source) {
            return new PhotoData(source);
        }
    };

    /**
     * Parcel strings are read back by position, so this order must match writeToParcel: caption,
     * credit, distributor, URL.
     */
    public void readFromParcel(Parcel parcel) {
        _caption = parcel.readString();
        _credit = parcel.readString();
        _distributor = parcel.readString();
        _imageURL = parcel.readString();
    }
}
