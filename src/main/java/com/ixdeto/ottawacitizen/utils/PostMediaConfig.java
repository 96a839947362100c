/*
 * Holds app-wide constants for branding, refresh timing and image sizing, and builds the server
 * URLs. The base URL comes from a string resource with a built-in fallback, and the entry point
 * path adds the brand and the installed version code.
 */
package com.ixdeto.ottawacitizen.utils;

import android.content.res.Resources;

import com.google.common.base.Strings;
import com.ixdeto.ottawacitizen.PostmediaApplication;
import com.ixdeto.ottawacitizen.R;

import java.util.Locale;

public final class PostMediaConfig {

    public static final String BRAND = "ottawacitizen";
    public static final String PROPERTY = "oc";
    public static final String REGION = "on";
    public static final String CITY = "ottawa";

    public static final String PACKAGE_NAME = "com.ixdeto.ottawacitizen";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    // Twitter id is with @ and not with http://twitter.com/
    public static final String TWITTER_USER = "@CityNewsDaily";

    public static final String APP_PREFIX = "OC";

    public static final String LAST_WEATHER_UPDATE_TIME = "LAST_WEATHER_UPDATE_TIME";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
     */
    public static final long WEATHER_UPDATE_INTERVAL = 30*60*1000;
    
    public static final int BREAKING_NEWS_LENGTH = 55;
    /**
     * Values in milliseconds: 20,000 ms is 20 seconds, and the next interval is 10 seconds.
     */
    public static final long BREAKING_NEWS_REFRESH_INTERVAL = 20000;
    public static final long BREAKING_NEWS_NEXT_INTERVAL = 10000;

    /**
     * Height over width, 400 / 620 ≈ 0.645; the 400f literal makes this float division rather than
     * integer division, which would give 0.
     */
    public static final float IMAGE_RATIO = 400f / 620;

    private static final int DEFAULT_IMAGE_WIDTH = 620;
    private static final int DEFAULT_IMAGE_HEIGHT = 400;

    // Domain Name of the host
    private static final String HOST = "app.newsportal.example";

    private PostMediaConfig() {
        // prevent instantiation
    }

    /**
     * The resource value wins; only a null or empty string falls back to a URL built from HOST.
     */
    public static String getBaseUrl(final Resources res) {
        String baseURL = res.getString(R.string.southparc_base_url);
        if (Strings.isNullOrEmpty(baseURL)){
            // A null Locale means no localization is applied to the formatted text.
            baseURL = String.format((Locale) null, "http://%s/southparc/", HOST);
        }
        return baseURL;
    }

    public static String getEntryPointUrl(){
        // Relative path with no host or leading slash; %d is filled with the application's version
        // code.
        return String.format((Locale) null, "mobile.svc/start/%s?format=json&device=Android&version=%d", BRAND,
                PostmediaApplication.getApplication().getVersionCode());
    }
}
