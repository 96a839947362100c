/*
 * Service call that fetches an image and decodes the response stream into a Bitmap with
 * BitmapFactory, with compression turned off for the request. A full URL that starts with the
 * configured base URL is stored without that prefix, and any other URL is stored as given. Only
 * that stored URL is parceled and added to equality and hashing, so the same image requested by
 * full or relative URL compares equal.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.utils.PostMediaConfig;

import java.io.InputStream;
import java.util.Locale;

public class ImageServiceCall extends PostMediaServiceCalls {

	@SuppressWarnings("unused")
    private static final String TAG = ImageServiceCall.class.getSimpleName();

	// region Creator

	public static final Parcelable.Creator<ImageServiceCall> CREATOR = new Parcelable.Creator<ImageServiceCall>() {

		@Override
		public ImageServiceCall[] newArray(int size) {
			return new ImageServiceCall[size];
		}

		@Override
		public ImageServiceCall createFromParcel(Parcel source) {
			ImageServiceCall serviceCall = new ImageServiceCall();
			serviceCall.fromParcel(source);
			return serviceCall;
		}
	};

	// endregion

	// region C'tor

	public ImageServiceCall() {
	}

	public ImageServiceCall(Context ctx, CharSequence url) {
		// A null url throws here, because toString is called on it.
		setURL(ctx, url.toString());
	}

	private void setURL(Context ctx, String url) {

		// The Context is needed only to read the base URL from resources.
		String baseUrl = PostMediaConfig.getBaseUrl(ctx.getResources());

        // If a full URL is passed, remove the base URL.
        if (url.toLowerCase(Locale.getDefault()).startsWith(baseUrl)) {
			// Only the lowercased URL is compared, against a base URL that is not lowercased,
			// while the substring keeps the original case. For example, with base "abc/",
			// "ABC/pic.jpg" matches and "pic.jpg" is stored.
			_url = url.substring(baseUrl.length());
		} else {
			_url = url;
		}
	}

	// endregion

	// region Overrides

	@Override
	public String getURL() {
		return _url;
	}

    @Override
    public int getType() {
        return SERVICECALL_GET_PHOTOS;
    }

	@Override
	public boolean useCompression() { return false; }

	@Override
	public Object getObjectModel(InputStream inputStream) {
		// BitmapFactory returns null when the stream cannot be decoded, so callers get null rather
		// than an exception.
		return BitmapFactory.decodeStream(inputStream);
	}

	@Override
	protected String[] getValidMethods() {
        return new String[]{GET};
    }

	// endregion

	// region ParcelImpl

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the superclass fields, matching the read order in fromParcel.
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
		ImageServiceCall other = (ImageServiceCall) obj;
		if (_url == null) {
			if (other._url != null) return false;
		} else if (!_url.equals(other._url)) return false;
		return true;
	}

	// endregion

	// region Fields

	private String _url;

	// endregion
}
