/*
 * Service call for the entry endpoint. Its URL is looked up from PostMediaConfig on every getURL
 * call, and the call holds no fields of its own, so parceling, equality and hashing are all left
 * to the superclass. The inner converter reads the response body into a string and hands it to
 * EntryEndpointData.fromJson.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.cache.FeedToObjectConverter;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class EntryServiceCall extends PostMediaServiceCalls {

	// region Constants

	public static final String TAG = EntryServiceCall.class.getSimpleName();

	// endregion

	// region Creator

	public static final Parcelable.Creator<EntryServiceCall> CREATOR = new Parcelable.Creator<EntryServiceCall>() {

		@Override
		public EntryServiceCall[] newArray(int size) {
			return new EntryServiceCall[size];
		}

		@Override
		public EntryServiceCall createFromParcel(Parcel source) {
			// Uses the implicit public no-argument constructor, then restores the superclass state
			// from the parcel.
			EntryServiceCall serviceCall = new EntryServiceCall();
			serviceCall.fromParcel(source);
			return serviceCall;
		}
	};

	// endregion

	// region Overrides

	@Override
	public String getURL() {
        // Not stored, so a configuration change is picked up on the next call.
        return PostMediaConfig.getEntryPointUrl();
	}

    @Override
    public int getType() {
        return SERVICECALL_GET_ENTRY_ENDPOINT;
    }

    @Override
    public Object getObjectModel(InputStream streamToParse) {
        return new EntryJsonConverter().convert(streamToParse);
    }

	@Override
	protected String[] getValidMethods() {
        return new String[]{GET};
    }

	// endregion

	private class EntryJsonConverter implements FeedToObjectConverter<EntryEndpointData> {

		@Override
		public EntryEndpointData convert(InputStream streamToParse) {

            String jsonResponse;

            try {
                jsonResponse = IOUtils.toString(streamToParse);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure yields null rather than an exception; callers must handle a
                // missing EntryEndpointData.
                return null;
            }

			return EntryEndpointData.fromJson(jsonResponse);
		}
	}
}
