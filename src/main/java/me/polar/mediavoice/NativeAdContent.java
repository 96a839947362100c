/*
 * Wraps the raw JSON of one ad and extracts display values from it when asked: text fields, a
 * publication date, a destination URI, an experience type, string custom fields, and a thumbnail
 * URI chosen by aspect ratio. Nothing is parsed up front; each getter reads the held JSON at call
 * time. Both constructors keep a private copy of the JSON. Java serialization stores it as JSON
 * text, because JSONObject itself is not Serializable.
 */
package me.polar.mediavoice;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdContent implements Serializable {

    // Private static final constants

    private static final long serialVersionUID = 1L;

    private static final String EXPERIENCE_DESTURL_JSON_KEY =
            "destUrl";
    private static final String THUMB_JSON_KEY =
            "thumb";
    private static final String THUMB_SOURCE_HEIGHT_JSON_KEY =
            "sourceHeight";
    private static final String THUMB_SOURCE_WIDTH_JSON_KEY =
            "sourceWidth";
    private static final String THUMB_HREF_JSON_KEY =
            "href";
    private static final String THUMB_INSTANCES_JSON_KEY =
            "instances";

    private static final String EXPERIENCE_JSON_KEY = "experience";
    private static final String SPONSOR_JSON_KEY = "sponsor";

    private static final String EXPERIENCE_TYPE_JSON_KEY = "type";
    private static final String EXPERIENCE_TYPE_INBOUND_JSON_KEY = "inbound";
    private static final String EXPERIENCE_TYPE_OUTBOUND_JSON_KEY = "outbound";

    private static final String CUSTOM_FIELDS_JSON_KEY = "custom_fields";

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own formatter. The pattern
     * reads the timestamp in UTC and expects a literal trailing Z.
     */
    private static final ThreadLocal<DateFormat> mDateFormat =
            new ThreadLocal<DateFormat>() {

                // Overrides

                @Override
                protected DateFormat initialValue() {
                    final DateFormat value_ = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss'Z'",
                            Locale.US);
                    value_.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return value_;
                }

                // End

            };

    // Public constructors

    // The JSON object is copied
    NativeAdContent(
            final NativeAdContent other) {

        // Parameters
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        // Implementation
        try {
            // Round-tripping through text gives this object its own JSONObject, so later changes
            // to the source's JSON do not reach it. A JSONException here surfaces as
            // IllegalArgumentException.
            mRawContent = new JSONObject(other.mRawContent.toString());
        } catch (final JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    // The JSON object is copied
    NativeAdContent(
            final JSONObject json) {

        // Parameters
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }

        // Implementation
        try {
            // This uses the same text round-trip as the copy constructor, so the caller may keep
            // changing json afterwards.
            mRawContent = new JSONObject(json.toString());
        } catch (final JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    // Public instance methods

    Uri getThumbnailImageUri(
            final String host,
            final long width,
            final long height) {

        // Parameters
        if (host == null) {
            throw new IllegalArgumentException("host is null");
        }

        // The host must be non-empty because it becomes the authority of the thumbnail URI.
        if (host.isEmpty()) {
            throw new IllegalArgumentException("host is empty");
        }

        if (width < 1) {
            throw new IllegalArgumentException("width is < 1");
        }

        if (height < 1) {
            throw new IllegalArgumentException("height is < 1");
        }

        // Constants
        final String THUMB_URI_SCHEME = "http";
        final String THUMB_URI_WIDTH_QUERY_PARAMETER = "w";
        final String THUMB_URI_HEIGHT_QUERY_PARAMETER = "h";

        // Pick the instance which maintains the aspect ratio
        Uri result = null;

        // Get the instances
        final JSONArray instances_ = getThumbInstances();

        // Fail if instances doesn't exist
        if (instances_ == null) {
            result = null;

            // Otherwise, pick the closest-matching instance
        } else {

            // Fail if there are no instances
            final int instancesLength_ = instances_.length();
            // An instances array that is present but empty also gives null.
            if (instancesLength_ < 1) {
                result = null;

                // Otherwise, actually pick an instance
            } else {

                // Aspect ratios are finite and non-NaN numbers
                final double desiredAspect_ =
                        Double.valueOf((double) width /
                                       (double) height);
                if (   Double.isInfinite(desiredAspect_)
                        || Double.isNaN(desiredAspect_)) {

                    // Fail
                    result = null;

                } else {

                    // Find the closest match
                    Double bestDelta = null;
                    JSONObject bestInstance = null;
                    // Each instance's sourceWidth/sourceHeight ratio is compared with
                    // width/height, and the smallest absolute difference wins; because the test is
                    // a strict <, the earliest of tied instances is kept. Example: a 300x200
                    // request (1.5) against 400x300 (1.333, delta 0.167) and 1600x900 (1.778,
                    // delta 0.278) picks 400x300.
                    for (int instancesIndex_ = 0;
                            instancesIndex_ < instancesLength_;
                            ++instancesIndex_) {

                        final JSONObject instance =
                                instances_.optJSONObject(instancesIndex_);

                        // Fail
                        if (instance == null) {
                            // Entries that are not objects, or that lack numeric source
                            // dimensions, are skipped rather than failing the whole lookup.
                            continue;
                        }

                        // Get dimensions
                        double sourceWidth_;
                        double sourceHeight_;
                        try {

                            // Get dimensions
                            sourceWidth_ = JSONUtil.getRequiredDouble(
                                    instance,
                                    THUMB_SOURCE_WIDTH_JSON_KEY);
                            sourceHeight_ = JSONUtil.getRequiredDouble(
                                    instance,
                                    THUMB_SOURCE_HEIGHT_JSON_KEY);

                        } catch (final JSONException exception) {
                            continue;
                        }

                        // Aspect ratios compute to finite and non-NaN
                        // values
                        final double aspect_ = Double
                                .valueOf(sourceWidth_ /
                                         sourceHeight_);
                        // A zero source height gives an infinite ratio, or NaN for 0/0, and such
                        // instances are never chosen.
                        if (   !(Double.isInfinite(aspect_))
                                && !(Double.isNaN(aspect_))) {

                            // Calculate the delta
                            final double delta_ = Double.valueOf(
                                    Math.abs(
                                            aspect_
                                                    -
                                                    desiredAspect_));
                            if (   !(Double.isInfinite(delta_))
                                    && !(Double.isNaN(delta_))
                                    &&   (   bestDelta == null
                                    ||    delta_ < bestDelta)) {
                                bestDelta = delta_;
                                bestInstance = instance;
                            }

                        }

                    }

                    // Fail if we haven't found an instance
                    if (bestInstance == null) {
                        result = null;

                        // Otherwise, construct the result
                    } else {
                        // Only the winning instance's href is used. If it is unusable the result
                        // is null; the next-best instance is not tried.
                        final String thumbHref_ =
                                JSONUtil.getStringFromObject(
                                        bestInstance,
                                        THUMB_HREF_JSON_KEY);

                        // Construct the instance URL
                        if (thumbHref_ == null) {
                            // The href must be a non-empty path starting with '/' because it is
                            // appended directly after the scheme and host.
                            result = null;
                        } else if (thumbHref_.isEmpty()) {
                            result = null;
                        } else if (thumbHref_.charAt(0) != '/') {
                            result = null;
                        } else {
                            final Uri baseUrl = (new Uri.Builder())
                                    .scheme(THUMB_URI_SCHEME)
                                    .authority(host)
                                    .build();
                            Uri thumbUrl = Uri.parse(
                                    baseUrl.toString() +
                                            thumbHref_);
                            thumbUrl = thumbUrl.buildUpon()
                                    .appendQueryParameter(
                                            THUMB_URI_WIDTH_QUERY_PARAMETER,
                                            String.valueOf(width))
                                    .appendQueryParameter(
                                            THUMB_URI_HEIGHT_QUERY_PARAMETER,
                                            String.valueOf(height))
                                    .build();
                            result = thumbUrl;
                        }
                    }

                }

            }
        }

        // Done
        return result;
    }

    /**
     * The text getters all read from the experience object, except getSponsorName, which reads
     * name from sponsor.
     */
    String getTitle() {
        return JSONUtil.getStringFromObject(
                getExperience(),
                "title");
    }

    Properties getCustomFields() {

        // Create the result
        final Properties result = new Properties();

        // Get the custom fields
        final JSONObject customFields_;
        // If custom_fields is missing or is not an object, the result is an empty Properties.
        try {
            customFields_ = mRawContent.getJSONObject(
                    CUSTOM_FIELDS_JSON_KEY);
        } catch (final JSONException exception) {
            // Return immediately so that the map is empty
            return result;
        }

        // Iterate over all the custom fields
        for (final Iterator<?> i = customFields_.keys(); i.hasNext(); ) {
            final String key_ = (String) i.next();

            // Keys must be non-empty
            if (key_.length() < 1) {
                continue;
            }

            // Get the value
            Object rawValue_;
            try {
                rawValue_ = customFields_.get(key_);
            } catch (final JSONException exception) {
                continue;
            }

            // Values must be non-null and be a string
            if (rawValue_ == null) {
                continue;
            }
            if (!(rawValue_ instanceof String)) {
                continue;
            }

            // Values must be non-empty
            final String value_ = (String) rawValue_;
            // Empty strings are skipped, so every key in the result maps to at least one
            // character.
            if (value_.length() < 1) {
                continue;
            }

            // Add the custom field
            result.setProperty(
                    key_,
                    value_);
        }

        // Done
        return result;
    }

    String getDescription() {
        return JSONUtil.getStringFromObject(
                getExperience(),
                "description");
    }

    String getAuthorName() {
        return JSONUtil.getStringFromObject(
                getExperience(),
                "author");
    }

    String getSponsorName() {
        return JSONUtil.getStringFromObject(
                getSponsor(),
                "name");
    }

    Date getPubDate() {

        // Get the date string
        final String dateStr_ = JSONUtil.getStringFromObject(
                getExperience(),
                "pubDate");

        // Parse the date; stays null if parsing fails
        Date result = null;
        if (dateStr_ == null) {
            result = null;
        } else {
            try {
                // The string must follow the yyyy-MM-dd'T'HH:mm:ss'Z' pattern in UTC. A
                // ParseException is swallowed, leaving the result null.
                result = getDateFormat().parse(dateStr_);
            } catch (final ParseException exception) {
            }
        }

        // Done
        return result;
    }

    Uri getDestination() {
        final String destUrl_ = JSONUtil.getStringFromObject(
                getExperience(),
                EXPERIENCE_DESTURL_JSON_KEY);
        // A missing destUrl gives null. Any other string goes to Uri.parse, which does not
        // validate it.
        return destUrl_ == null ? null : Uri.parse(destUrl_);
    }

    NativeAd.ExperienceType getExperienceType() {
        NativeAd.ExperienceType result = NativeAd.ExperienceType.UNKNOWN;

        final String experienceType_ = JSONUtil.getStringFromObject(
                getExperience(),
                EXPERIENCE_TYPE_JSON_KEY);

        // No type given
        if (experienceType_ == null) {
            result = NativeAd.ExperienceType.UNKNOWN;
        } else {
            // Matching is exact and case-sensitive: only "inbound" and "outbound" map to a known
            // type. Anything else, including a missing field, is UNKNOWN.
            if (experienceType_.equals(EXPERIENCE_TYPE_INBOUND_JSON_KEY)) {
                result = NativeAd.ExperienceType.INBOUND;
            } else if (experienceType_.equals(EXPERIENCE_TYPE_OUTBOUND_JSON_KEY)) {
                result = NativeAd.ExperienceType.OUTBOUND;
            } else {
                result = NativeAd.ExperienceType.UNKNOWN;
            }
        }

        // Done
        return result;
    }

    /**
     * Returns the held JSONObject itself, not a copy, so changes made through it alter what every
     * getter reads.
     */
    JSONObject getRawContent() {
        return mRawContent;
    }

    // Overrides

    @Override
    public String toString() {

        // Done
        return
            "JSON: " + mRawContent;

    }

    // Private static methods

    private static DateFormat getDateFormat() {
        return mDateFormat.get();
    }

    // Private instance methods

    private JSONObject getExperience() {
        // optJSONObject returns null when the key is missing or its value is not an object. The
        // text getters then hand that null to JSONUtil.
        return mRawContent.optJSONObject(
                EXPERIENCE_JSON_KEY);
    }

    private JSONObject getSponsor() {
        return mRawContent.optJSONObject(
                SPONSOR_JSON_KEY);
    }

    private JSONObject getThumb() {
        return mRawContent.optJSONObject(
                THUMB_JSON_KEY);
    }

    private JSONArray getThumbInstances() {

        // Get the thumb
        final JSONObject thumb_ = getThumb();
        // The result is null if thumb is missing or not an object, or if thumb has no instances
        // array.
        return   thumb_ == null
                ? null
                : thumb_.optJSONArray(
                THUMB_INSTANCES_JSON_KEY);
    }

    /**
     * The content is written as a single JSON string, and readObject must read it back in that
     * same form.
     */
    private void writeObject(
            final ObjectOutputStream out)
            throws IOException {

        // Implementation
        out.writeObject(mRawContent.toString());
    }

    private void readObject(
            final ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // Implementation
        try {
            // A stream whose string is not valid JSON fails with IOException, rather than leaving
            // mRawContent null.
            mRawContent = new JSONObject(
                    (String) in.readObject());
        } catch (final JSONException exception) {
            throw new IOException(exception);
        }
    }

    // Private instance variables

    private JSONObject mRawContent;

    // End

} // NativeAdContent
