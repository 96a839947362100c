/*
 * Builds the request URL for one section of a publication and turns the response stream into a
 * SectionData model. The URL is fixed in the constructor and carried through Parcel round trips,
 * so a call recreated by CREATOR fetches the same address. getObjectModel attaches two adapters to
 * a SectionReader, which passes parse events to both while reading; the section adapter hands back
 * the finished section through a callback. equals and hashCode compare the inherited state plus
 * the URL.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.dataadapter.SectionDataAdapter;
import com.ixdeto.ottawacitizen.models.dataadapter.StoryDataAdapter;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;
import com.ixdeto.ottawacitizen.models.reader.SectionReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SectionDataServiceCall extends PostMediaServiceCalls {
    /**
     * Example: a section API base "B", publication id 12 and section "news" give
     * "B12/news?ignoreedition=true"; the null Locale in the constructor means the %d digits are
     * not localized.
     */
    public static final String URL_FORMAT = "%s%d/%s?ignoreedition=true";
    public static final String[] VALID_METHODS = new String[] { GET, HEAD };
    private String _url;

    public SectionDataServiceCall(EntryEndpointData entryData, String sectionId) {
        _url = String.format((Locale) null, URL_FORMAT, entryData.getAPIMethod(EntryEndpointData.API_METHOD_SECTION), entryData.getPublicationId(),
                sectionId);
    }

    @Override
    public Object getObjectModel(InputStream data) {
        try {
            // A one-element array lets the anonymous callback store the result, because a captured
            // local must be final; it stays null if the reader never completes a section, and that
            // null is returned.
            final SectionData[] sectionDataReference = new SectionData[] { null };

            SectionDataAdapter sectionAdapter = new SectionDataAdapter();
            sectionAdapter.setOnModelComplete(new ModelAdapter<SectionData>() {
                public void onComplete(SectionData section) {
                    sectionDataReference[0] = section;
                }
            });
            StoryDataAdapter storyAdapter = new StoryDataAdapter();
            // Each completed story is dropped here; only the section reference is returned.
            storyAdapter.setOnModelComplete(new ModelAdapter<StoryData>() {
                public void onComplete(StoryData object) {
                    // NOOP
                }
            });

            SectionReader reader = new SectionReader();
            reader.addReaderEventListener(sectionAdapter);
            reader.addReaderEventListener(storyAdapter);
            // Both listeners must be registered before read, because events are delivered during
            // this call.
            reader.read(data);
            return sectionDataReference[0];
        } catch (IOException e) {
            com.welvotec.library.logging.Log.e(Log.getStackTraceString(e));
            // The IOException is logged with its stack trace and then rethrown wrapped in a
            // RuntimeException, so callers see no checked exception.
            throw Throwables.propagate(e);
        }
    }

    @Override
    public int getType() {
        return SERVICECALL_GET_SECTION;
    }

    @Override
    public String getURL() {
        return _url;
    }

    @Override
    protected String[] getValidMethods() {
        return VALID_METHODS;
    }

    @Override
    protected void fromParcel(Parcel parcel) {
        super.fromParcel(parcel);
        // Must read after super.fromParcel, matching the order in which writeToParcel writes.
        _url = getParceler().readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        getParceler().writeString(_url);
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
        // Requires an exact class match, so a subclass instance is never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SectionDataServiceCall other = (SectionDataServiceCall) obj;
        if (_url == null) {
            if (other._url != null) {
                return false;
            }
        } else if (!_url.equals(other._url)) {
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<SectionDataServiceCall> CREATOR = new Parcelable.Creator<SectionDataServiceCall>() {
        public SectionDataServiceCall createFromParcel(Parcel source) {
            SectionDataServiceCall serviceCall = new SectionDataServiceCall();
            serviceCall.fromParcel(source);
            return serviceCall;
        }

        public SectionDataServiceCall[] newArray(int size) {
            return new SectionDataServiceCall[size];
        }
    };

    /**
     * Only CREATOR uses this; _url stays null until fromParcel fills it.
     */
    private SectionDataServiceCall() {

    }

}
