package com.ixdeto.ottawacitizen.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video model that can go through both Serializable and Parcel. In a gallery it shows its thumbnail
 * and has no credit.
 */
public class VideoData implements Model, Parcelable, GalleryEntry {

    /**
     * Changing this makes serialized videos already stored fail to read back.
     */
    private static final long serialVersionUID = -2943385065230813217L;


    private String _url;
    private String _referenceId;
    private String _caption;
    private String _thumbnailUrl;

    /**
     * All fields stay null until their setters are called.
     */
    public VideoData() {
    }

    /**
     * Private: only CREATOR builds a video from a parcel.
     */
    private VideoData(Parcel input) {
        readFromParcel(input);
    }

    /**
     * The player address; the vendor and the video id are its query parameters.
     */
    public String getUrl() {
        return _url;
    }

    public String getCaption() {
        return _caption;
    }

    public String getCreditInfo() {
        // Always null, so a gallery shows no credit line for a video.
        return null;
    }

    public String getImageURL() {
        return _thumbnailUrl;
    }

    /**
     * The video's reference id from the feed.
     */
    @Override
    public String getId() {
        return _referenceId;
    }

    public void setUrl(String value) {
        _url = value;
    }

    public void setReferenceId(String value) {
        _referenceId = value;
    }

    public void setCaption(String value) {
        _caption = value;
    }

    public void setThumbnailUrl(String value) {
        _thumbnailUrl = value;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString and readString carry null, so unset fields come back as null.
        parcel.writeString(_url);
        parcel.writeString(_referenceId);
        parcel.writeString(_caption);
        parcel.writeString(_thumbnailUrl);
    }

    /**
     * Android finds this public static field by its name, CREATOR, when reading the object back
     * from a parcel.
     */
    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }

        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }
    };

    /**
     * Reads in the same order writeToParcel wrote.
     */
    private void readFromParcel(Parcel parcel) {
        _url = parcel.readString();
        _referenceId = parcel.readString();
        _caption = parcel.readString();
        _thumbnailUrl = parcel.readString();
    }
}
