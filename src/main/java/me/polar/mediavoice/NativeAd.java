/*
 * Wraps one fetched native ad. Its public getters read through to the NativeAdContent's JSON,
 * while the tag, unit, host, property ID, label and UUID stay package-visible for tracking and
 * loading. MVATracker passes the UUID to its state as the key for per-ad aic IDs, so the UUID
 * identifies one ad across its page views, impressions and clicks.
 */
package me.polar.mediavoice;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

public final class NativeAd implements Serializable {

    // Inner classes

    public enum ExperienceType {
        INBOUND,
        OUTBOUND,
        UNKNOWN
    }

    // Private static final constants

    static final private long serialVersionUID = 2;

    // Public constructors

    public NativeAd(
        final NativeAd other) {

        // Parameters
        if (other == null) { throw new IllegalArgumentException("other is null"); }

        // Implementation
        mTag = new NativeAdTag(other.mTag);
        mContent = new NativeAdContent(other.mContent);
        mUnit = other.mUnit.copy();
        // A copy keeps the source's UUID, so the tracker state treats both as the same ad. Tag and
        // content are rebuilt through their own copy constructors.
        mUUID = other.mUUID;
        mHost = other.mHost;
        mPropertyID = other.mPropertyID;
        mLabel = other.mLabel;
    }

    NativeAd(
            final NativeAdTag tag,
            final NativeAdContent content,
            final NativeAdUnit unit,
            final String host,
            final String propertyID,
            final String label) {

        // Parameters
        if (tag == null) { throw new IllegalArgumentException("tag is null"); }
        if (content == null) { throw new IllegalArgumentException("content is null"); }
        if (unit == null) { throw new IllegalArgumentException("unit is null"); }
        // Host and label may be null, but the property ID must be present and non-empty.
        if (propertyID == null) { throw new IllegalArgumentException("propertyID is null"); }
        if (propertyID.isEmpty()) { throw new IllegalArgumentException("propertyID is empty"); }

        // Implementation
        mTag = new NativeAdTag(tag);
        mContent = new NativeAdContent(content);
        mUnit = unit.copy();
        // Every ad built from its parts gets a fresh random UUID.
        mUUID = UUID.randomUUID();
        mHost = host;
        mPropertyID = propertyID;
        mLabel = label;
    }

    // Public instance methods

    public Uri getThumbnailImageUri(
        final long width,
        final long height) {
        // If mHost is null or empty, NativeAdContent throws IllegalArgumentException. Width and
        // height must each be at least 1, and the result is null when no usable thumbnail instance
        // exists.
        return mContent.getThumbnailImageUri(mHost, width, height);
    }

    public String getTitle() {
        return mContent.getTitle();
    }

    public String getDescription() {
        return mContent.getDescription();
    }

    public String getAuthorName() {
        return mContent.getAuthorName();
    }

    public String getSponsorName() {
        return mContent.getSponsorName();
    }

    public Date getPubDate() {
        return mContent.getPubDate();
    }

    public Uri getDestination() {
        return mContent.getDestination();
    }

    public ExperienceType getExperienceType() {
        return mContent.getExperienceType();
    }

    /**
     * Each call builds a new Properties holding only the non-empty string fields, so changing it
     * does not affect the ad.
     */
    public Properties getCustomFields() {
        return mContent.getCustomFields();
    }

    public String getPropertyID() {
        return mPropertyID;
    }

    NativeAdTag getTag() {
        return mTag;
    }

    NativeAdContent getContent() {
        return mContent;
    }

    NativeAdUnit getUnit() {
        return mUnit;
    }

    UUID getUUID() {
        return mUUID;
    }

    String getHost() {
        return mHost;
    }

    String getLabel() {
        return mLabel;
    }

    // Overrides

    @Override
    public String toString() {
        return
            "Tag: " + mTag
            + "\tContent: " + mContent
            + "\tUnit: " + mUnit
            + "\tUUID: " + mUUID.toString()
            + "\tHost: " + mHost
            + "\tProperty ID: " + mPropertyID
            + "\tLabel: " + mLabel;
    }

    // Private instance variables

    private final NativeAdTag mTag;
    private final NativeAdContent mContent;
    private final NativeAdUnit mUnit;
    private final UUID mUUID;
    private final String mHost;
    private final String mPropertyID;
    private final String mLabel;

    // End

} // NativeAd
