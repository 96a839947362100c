/*
 * Fetches current weather conditions for a region and city and converts the feed into a model with
 * WeatherFeedToObjectStreamConverter. Unlike the other service calls, it builds the URL from three
 * fields on every getURL call. Region and city can come from the constructor, from a parcel, or
 * from setContext, which fills any value that is still null from user preferences and then from
 * PostMediaConfig defaults. With the one-argument constructor, setContext must run before getURL,
 * because getURL calls toLowerCase on the city.
 */
package com.ixdeto.ottawacitizen.servicecall;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.cache.WeatherFeedToObjectStreamConverter;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.io.InputStream;
import java.util.Locale;

public class WeatherDataServiceCall extends PostMediaServiceCalls {

    private static final String URL_FORMAT = "%s/%s/%s";
    private static final String[] VALID_METHODS = new String[] { GET };
    private static final String TAG = "WeatherDataServiceCall";

    /**
     * Null until set by the three-argument constructor, fromParcel or setRegion.
     */
    private String _region;
    private String _city;
    private String _baseUrl;

    private WeatherDataServiceCall() {
        super();
    }

    public WeatherDataServiceCall(EntryEndpointData entryData) {
        super();
        _baseUrl = entryData.getAPIMethod(EntryEndpointData.API_METHOD_CURRENT_CONDITIONS);
    }

    public WeatherDataServiceCall(EntryEndpointData entryData, String region, String city) {
        super();
        _region = region;
        _city = city;
        _baseUrl = entryData.getAPIMethod(EntryEndpointData.API_METHOD_CURRENT_CONDITIONS);
    }

    @Override
    public String getURL() {
        // Example: base "B", region "on" and city "New York" give "B/on/new%20york"; the city is
        // lower-cased in the default locale and URI-encoded, while the region is inserted
        // unchanged.
        return String.format((Locale) null, URL_FORMAT, _baseUrl, _region, Uri.encode(_city.toLowerCase(Locale
                .getDefault())));
    }

    @Override
    public int getType() {
        return SERVICECALL_GET_WEATHER;
    }

    @Override
    public String[] getValidMethods() {
        return VALID_METHODS;
    }

    @Override
    public Object getObjectModel(InputStream stream) {
        // The converter receives the same region and city that were used to build the URL.
        WeatherFeedToObjectStreamConverter feedConverter = new WeatherFeedToObjectStreamConverter(_region, _city);
        return feedConverter.convert(stream);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        getParceler().writeString(_region);
        getParceler().writeString(_city);
        // Written as region, city, base URL; fromParcel must read them back in this order.
        getParceler().writeString(_baseUrl);
    }

    /**
     * Only fills a null region, so a value from the constructor or a parcel is kept; a stored
     * preference takes precedence over the PostMediaConfig default.
     */
    protected void setRegion() {
        if (_region == null) {
            _region = Tools.getStringUserPreference(_context, Constants.UP_REGION);
            if (_region == null) {
                _region = PostMediaConfig.REGION;
            }
        }
    }

    /**
     * Same rule as setRegion: a set city is kept, otherwise the preference is used, then the
     * configured default.
     */
    protected void setCity() {
        if (_city == null) {
            _city = Tools.getStringUserPreference(_context, Constants.UP_CITY);
            if (_city == null) {
                _city = PostMediaConfig.CITY;
            }
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        setRegion();
        setCity();
    }

    @Override
    protected void fromParcel(Parcel parcel) {
        super.fromParcel(parcel);
        _region = getParceler().readString();
        _city = getParceler().readString();
        _baseUrl = getParceler().readString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses the same three fields as equals, so equal calls hash alike.
        result = prime * result + ((_baseUrl == null) ? 0 : _baseUrl.hashCode());
        result = prime * result + ((_city == null) ? 0 : _city.hashCode());
        result = prime * result + ((_region == null) ? 0 : _region.hashCode());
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
        WeatherDataServiceCall other = (WeatherDataServiceCall) obj;
        if (_baseUrl == null) {
            if (other._baseUrl != null) {
                return false;
            }
        } else if (!_baseUrl.equals(other._baseUrl)) {
            return false;
        }
        if (_city == null) {
            if (other._city != null) {
                return false;
            }
        } else if (!_city.equals(other._city)) {
            return false;
        }
        if (_region == null) {
            if (other._region != null) {
                return false;
            }
        } else if (!_region.equals(other._region)) {
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<WeatherDataServiceCall> CREATOR = new Parcelable.Creator<WeatherDataServiceCall>() {
        @Override
        public WeatherDataServiceCall[] newArray(int size) {
            return new WeatherDataServiceCall[size];
        }

        @Override
        public WeatherDataServiceCall createFromParcel(Parcel source) {
            // The private constructor leaves all three fields null until fromParcel restores them.
            WeatherDataServiceCall serviceCall = new WeatherDataServiceCall();
            serviceCall.fromParcel(source);
            return serviceCall;
        }
    };
}
