package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.DeserializationException;
import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.dataadapter.MetaDataAdapter;
import com.ixdeto.ottawacitizen.models.reader.MetaDataReader;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The meta data service call is used to obtain the meta data for the current edition.
 * 
 */
public class MetaDataServiceCall extends PostMediaServiceCalls {

	// region Constants

	/**
	 * The API method template
	 */
	private static final String URL_FORMAT = "%s%d?maxEditions=1&basic=true";

	/**
	 * The Valid HTTP methods for this service call
	 */
	private static final String[] VALID_METHODS = {
        GET,
        HEAD
    };

	// endregion

	// region Creator

	/**
	 * Sets the generator used to create instances of this class
	 */
	public static final Parcelable.Creator<MetaDataServiceCall> CREATOR = new Parcelable.Creator<MetaDataServiceCall>() {
        @Override
        public MetaDataServiceCall[] newArray(int size) {
            return new MetaDataServiceCall[size];
        }

        @Override
        public MetaDataServiceCall createFromParcel(Parcel source) {
            MetaDataServiceCall serviceCall = new MetaDataServiceCall();
            serviceCall.fromParcel(source);
            return serviceCall;
        }
    };

	// endregion

	// region Constructors

	/**
	 * The default constructor for the MetaDataServiceCall.
	 *
	 * Purely for the use of creating this object from a Parcel
	 */
	private MetaDataServiceCall() {
		super();
	}

	/**
	 * Creates a new instance of the MetaDataServiceCall class using the specified values.
	 *
	 * @param entryData the entry point for the current edition
	 */
	public MetaDataServiceCall(EntryEndpointData entryData) {
		// With a CurrentEditions value of "api/editions/" and publication id 7, this gives
		// "api/editions/7?maxEditions=1&basic=true"; it asks for one edition with basic data.
		_url = String.format((Locale) null, URL_FORMAT, entryData.getAPIMethod(EntryEndpointData.API_METHOD_CURRENT_EDITIONS), entryData.getPublicationId());
	}

	// endregion Constructors

	// region Properties

	@Override
	public int getType() {
		return SERVICECALL_GET_META;
	}

	@Override
	public String getURL() {
		return _url;
	}

	@Override
	protected String[] getValidMethods() { return VALID_METHODS; }

	// endregion

	// region Methods

	@Override
	public MetaData getObjectModel(InputStream streamToParse) {
		try {
			// Reads the stream
			final MetaData[] items = new MetaData[1];

			MetaDataAdapter adaptor = new MetaDataAdapter();
			adaptor.setOnModelComplete(new ModelAdapter<MetaData>() {

				@Override
				public void onComplete(MetaData model) {
					items[0] = model;
				}
			});

			// read this stream
			MetaDataReader reader = new MetaDataReader();
			reader.addReaderEventListener(adaptor);
		    // The read is synchronous here, so items[0] is set once read returns.
		    reader.read(streamToParse);
			return items[0];

		} catch (IOException e) {
			// IO failures are rethrown unchecked, wrapped with their cause.
			throw new DeserializationException("failed to deserialize a metadata object", e);
		}
	}

	// endregion

	// region ParcelImpl

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Throws when _url is null.
		getParceler().writeString(_url.toString());
	}

	@Override
	protected void fromParcel(Parcel source) {
		super.fromParcel(source);
		_url = getParceler().readString();
	}

	// endregion

	//region Overrides of Object

	@Override
	public int hashCode() {

		int result = super.hashCode();
		result = 31 * result + (_url == null ? 0 : _url.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		MetaDataServiceCall other = (MetaDataServiceCall) obj;
		if (_url == null) {
			if (other._url != null) return false;
		} else if (!_url.equals(other._url)) return false;
		return true;
	}

	// endregion

	// region Fields

	/**
	 * A variable to store the service call; fully composed
	 */
	private String _url;

	// endregion
}
