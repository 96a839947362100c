/*
 * Parses a weather JSON stream into WeatherData with a Gson instance whose Date fields go through
 * PostmediaDateDeserializer, then stamps the result with the region and city this converter was
 * built for, so each object records which request produced it.
 */
package com.ixdeto.ottawacitizen.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdeto.ottawacitizen.models.PostmediaDateDeserializer;
import com.ixdeto.ottawacitizen.models.WeatherData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class WeatherFeedToObjectStreamConverter implements FeedToObjectConverter<WeatherData> {

    private static final String TAG = "WeatherFeedToObjectStreamConverter";

    public final String _region;
    public final String _city;

    private final transient Gson _gson;

    public WeatherFeedToObjectStreamConverter(String region, String city) {
        _region = region;
        _city = city;
        GsonBuilder builder = new GsonBuilder();
        // Registered once in the constructor so every convert call reuses the same configured
        // Gson.
        builder.registerTypeAdapter(Date.class, new PostmediaDateDeserializer());
        _gson = builder.create();
    }

    @Override
    public WeatherData convert(InputStream data) {
        InputStreamReader reader = new InputStreamReader(data);
        WeatherData weatherData = _gson.fromJson(reader, WeatherData.class);

        weatherData.setRequestRegion(_region);
        weatherData.setRequestCity(_city);

        return weatherData;
    }

}
