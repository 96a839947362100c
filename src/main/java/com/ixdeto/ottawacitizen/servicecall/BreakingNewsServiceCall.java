/*
 * Service call for breaking news whose URL is the entry point's breaking-news API method and whose
 * response stream is parsed by BreakingNewsConverter. Parceling writes the superclass state first
 * and then the URL, and fromParcel reads them back in the same order. Equality and hashing add the
 * URL to the superclass's state, so two calls built from the same entry data compare equal.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.cache.BreakingNewsConverter;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;

import java.io.InputStream;

public class BreakingNewsServiceCall extends PostMediaServiceCalls {

	// region Creator

	public static final Parcelable.Creator<BreakingNewsServiceCall> CREATOR = new Parcelable.Creator<BreakingNewsServiceCall>() {

		@Override
		public BreakingNewsServiceCall[] newArray(int size) {
			return new BreakingNewsServiceCall[size];
		}

		@Override
		public BreakingNewsServiceCall createFromParcel(Parcel source) {
			// The private constructor leaves _url unset; fromParcel fills it in right after.
			BreakingNewsServiceCall serviceCall = new BreakingNewsServiceCall();
			serviceCall.fromParcel(source);
			return serviceCall;
		}
	};

	// endregion

	// region C'tor

	private BreakingNewsServiceCall() {
		// used by parceling
	}

	public BreakingNewsServiceCall(EntryEndpointData entryData) {
		_url = entryData.getAPIMethod(EntryEndpointData.API_METHOD_BREAKING_NEWS);
	}

	// endregion

	// region Overrides

	@Override
	public String getURL() {
		return _url;
	}

    @Override
    public int getType() {
        return SERVICECALL_GET_BREAKING_NEWS;
    }

    @Override
    public Object getObjectModel(InputStream streamToParse) {
        return _converter.convert(streamToParse);
    }

	@Override
	protected String[] getValidMethods() {
        // A new array on each call, so callers cannot change another caller's copy.
        return new String[]{GET, HEAD};
    }

	// endregion

	// region ParcelImpl

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must stay in step with the read in fromParcel, after the superclass's own fields.
		getParceler().writeString(_url);
	}

	@Override
	protected void fromParcel(Parcel source) {
		super.fromParcel(source);
		_url = getParceler().readString();
	}

	// endregion

	// region Overrides of Object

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
		BreakingNewsServiceCall other = (BreakingNewsServiceCall) obj;
		if (_url == null) {
			if (other._url != null) return false;
		} else if (!_url.equals(other._url)) return false;
		return true;
	}

	// endregion

	// region Fields

	private String _url;

	/**
	 * Initialized at construction and never parceled, so an unparceled call also gets a fresh
	 * converter.
	 */
	private final transient BreakingNewsConverter _converter = new BreakingNewsConverter();

	// endregion
}
