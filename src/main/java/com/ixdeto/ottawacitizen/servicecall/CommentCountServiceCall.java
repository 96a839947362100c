/*
 * Service call that asks the Facebook Graph FQL endpoint for a story's comment-box count. The
 * constructor builds the whole request URL from the story's base URL, and only that URL is
 * parceled and compared for equality. The inner converter reads the reply, which has the form
 * {"data":[{"commentsbox_count":N}]}, and returns N as an Integer, or null when reading or parsing
 * fails.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixdeto.ottawacitizen.cache.FeedToObjectConverter;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class CommentCountServiceCall extends PostMediaServiceCalls {

	// region Creator

	public static final Parcelable.Creator<CommentCountServiceCall> CREATOR = new Parcelable.Creator<CommentCountServiceCall>() {

		@Override
		public CommentCountServiceCall[] newArray(int size) {
			return new CommentCountServiceCall[size];
		}

		@Override
		public CommentCountServiceCall createFromParcel(Parcel source) {
			CommentCountServiceCall commentServiceCall = new CommentCountServiceCall();
			commentServiceCall.fromParcel(source);
			return commentServiceCall;
		}
	};

	// endregion

	// region C'tor

	private CommentCountServiceCall() {
		// used by parceling
	}

	public CommentCountServiceCall(StoryData story) {

		// Rejects a null or empty base URL up front with IllegalArgumentException, since the query
		// would otherwise match nothing.
		if (TextUtils.isEmpty(story.getBaseURL()))
			throw new IllegalArgumentException("No BaseURL for this story");

		// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so a base
		// URL a'b becomes 'a''b' inside the WHERE clause.
		String query = String.format((Locale) null,
                                     "SELECT commentsbox_count FROM link_stat WHERE url = %s",
                                     DatabaseUtils.sqlEscapeString(story.getBaseURL()));
		// The whole query, spaces and quotes included, is percent-encoded so that it travels as
		// the single q parameter.
		url = String.format((Locale) null, "https://graph.facebook.com/fql?q=%s", Uri.encode(query));
	}

	// endregion

	// region Overrides

	@Override
	public String getURL() {
		return url;
	}

    @Override
    public int getType() {
        return SERVICECALL_GET_COMMENTS_COUNT;
    }

    @Override
    public Object getObjectModel(InputStream streamToParse) {
        // A new converter per call; it holds no state between responses.
        return new CommentCountJsonConverter().convert(streamToParse);
    }

	@Override
	protected String[] getValidMethods() {
        // Only GET is allowed for this call.
        return new String[]{GET};
    }

	// endregion

	// region ParcelImpl

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		getParceler().writeString(url);
	}

	@Override
	protected void fromParcel(Parcel source) {
		super.fromParcel(source);
		url = getParceler().readString();
	}

	// endregion

	// region Overrides of Object

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (url == null ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		CommentCountServiceCall other = (CommentCountServiceCall) obj;
		if (url == null) {
			if (other.url != null) return false;
		} else if (!url.equals(other.url)) return false;
		return true;
	}

	// endregion

	// region Fields

	private String url;

	// endregion

	private class CommentCountJsonConverter implements FeedToObjectConverter<Integer> {

		@Override
		public Integer convert(InputStream streamToParse) {
			String jsonResponse;
			Integer commentCount = null;

			try {
				// Reads the whole body into a string using the platform default charset.
				jsonResponse = IOUtils.toString(streamToParse);
			} catch (IOException e) {
				e.printStackTrace();
				return commentCount;
			}

			try {

				JSONArray jsonData = new JSONObject(jsonResponse).getJSONArray("data");
				// Takes only the first element of data; an empty array, a missing key or malformed
				// JSON throws and falls through to the catch, leaving the result null.
				commentCount = jsonData.getJSONObject(0).getInt("commentsbox_count");

			} catch (Exception e) {

				// The raw response is logged so that an unexpected payload can be seen.
				Log.e("failed to convert comments response to a cacheable stream; json = " + jsonResponse);
				Log.e(String.format((Locale) null, "%s", android.util.Log.getStackTraceString(e)));
			}

			return commentCount;
		}
	}
}
