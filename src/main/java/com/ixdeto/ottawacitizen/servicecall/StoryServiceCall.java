/*
 * Requests a single story by appending an item string to the story API base URL, and converts the
 * response stream into StoryData with a StoryConverter. The URL is the only state of its own; it
 * is written to and read back from the parcel after the inherited state, and it takes part in
 * equals and hashCode.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.cache.StoryConverter;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.StoryData;

import java.io.InputStream;
import java.util.Locale;

public class StoryServiceCall extends PostMediaServiceCalls {
    private static final String URL_FORMAT = "%s%s";
    private static final String[] VALID_METHODS = new String[] { GET, HEAD };

    private String _url;

    private StoryServiceCall() {
    }

    public StoryServiceCall(EntryEndpointData entryData, String itemString) {
        // Plain concatenation with no separator: base "B" and item "42" give "B42", so any slash
        // must already be in one of the two parts.
        _url = String.format((Locale) null, URL_FORMAT, entryData.getAPIMethod(EntryEndpointData.API_METHOD_STORY), itemString);
    }

    @Override
    public String getURL() {
        return _url;
    }

    @Override
    public int getType() {
        return SERVICECALL_GET_STORY;
    }

    @Override
    public StoryData getObjectModel(InputStream stream) {
        StoryConverter converter = new StoryConverter();
        return converter.convert(stream);
    }

    @Override
    protected String[] getValidMethods() {
        // Returns a copy, so a caller changing the array cannot alter the shared VALID_METHODS.
        return VALID_METHODS.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        getParceler().writeString(_url);
    }

    @Override
    protected void fromParcel(Parcel parcel) {
        super.fromParcel(parcel);
        // Read order matches writeToParcel: inherited state first, then the URL.
        _url = getParceler().readString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((_url == null) ? 0 : _url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StoryServiceCall other = (StoryServiceCall) obj;
        if (_url == null) {
            if (other._url != null) {
                return false;
            }
        } else if (!_url.equals(other._url)) {
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<StoryServiceCall> CREATOR = new Parcelable.Creator<StoryServiceCall>() {
        public StoryServiceCall[] newArray(int size) {
            return new StoryServiceCall[size];
        }

        public StoryServiceCall createFromParcel(Parcel source) {
            // The private constructor leaves _url null until fromParcel restores it.
            StoryServiceCall serviceCall = new StoryServiceCall();
            serviceCall.fromParcel(source);
            return serviceCall;
        }

    };
}
