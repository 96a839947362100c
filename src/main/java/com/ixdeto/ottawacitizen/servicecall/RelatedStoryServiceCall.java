/*
 * Service call for the stories related to one story id, built from a relative query path that is
 * formatted anew on every getURL call. The id is the only state of its own. setStoryId keeps the
 * id and its QueryRelatedStoryConverter in step, and because fromParcel also goes through
 * setStoryId, an unparceled call rebuilds the transient converter. Equality and hashing add the id
 * to the superclass state.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.cache.QueryRelatedStoryConverter;

import java.io.InputStream;

public class RelatedStoryServiceCall extends PostMediaServiceCalls {

    // region Constants

    private static final String URL_FORMAT = "query.svc/relatedcontent/%s?format=json&type=STRY";
    private static final String[] VALID_HTTP_METHODS = { GET, HEAD };

    // endregion

    // region Creator

    public static final Parcelable.Creator<RelatedStoryServiceCall> CREATOR = new Parcelable.Creator<RelatedStoryServiceCall>() {

        @Override
        public RelatedStoryServiceCall[] newArray(int size) {
            return new RelatedStoryServiceCall[size];
        }

        @Override
        public RelatedStoryServiceCall createFromParcel(Parcel source) {
            RelatedStoryServiceCall relatedStoryServiceCall = new RelatedStoryServiceCall();
            relatedStoryServiceCall.fromParcel(source);
            return relatedStoryServiceCall;
        }
    };

    // endregion

    // region C'tor

    public RelatedStoryServiceCall() {
        // Leaves the id null; a call made this way has a URL containing "null" until fromParcel
        // sets the real id.
        this(null);
    }

    public RelatedStoryServiceCall(String storyId) { setStoryId(storyId); }

    private void setStoryId(String storyId) {
        _storyId = storyId;
        // The converter is built from the id, so setting the id any other way would leave parsing
        // tied to the old story.
        _converter = new QueryRelatedStoryConverter(storyId);
    }

    // endregion

    // region Overrides

    @Override
    public String getURL() {
        // String.format writes a null id as "null", so "x" gives
        // "query.svc/relatedcontent/x?format=json&type=STRY".
        return String.format(URL_FORMAT, _storyId);
    }

    @Override
    public int getType() {
        return SERVICECALL_GET_RELATED_STORIES;
    }

    @Override
    public Object getObjectModel(InputStream streamToParse) {
        return _converter.convert(streamToParse);
    }

    @Override
    protected String[] getValidMethods() {
        // Returns a copy so that callers cannot change the shared static array.
        return VALID_HTTP_METHODS.clone();
    }

    // endregion

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        getParceler().writeString(_storyId);
    }

    @Override
    protected void fromParcel(Parcel source) {
        super.fromParcel(source);
        // Goes through setStoryId rather than assigning the field, so that the converter is
        // recreated.
        setStoryId(getParceler().readString());
    }

    // endregion

    // region Overrides of Object

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_storyId == null ? 0 : _storyId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        RelatedStoryServiceCall other = (RelatedStoryServiceCall) obj;
        if (_storyId == null) {
            if (other._storyId != null) return false;
        } else if (!_storyId.equals(other._storyId)) return false;
        return true;
    }

    // endregion

    // region Fields

    private String _storyId;

    /**
     * Not parceled; it is rebuilt from _storyId in setStoryId.
     */
    private transient QueryRelatedStoryConverter _converter;
    // endregion
}
