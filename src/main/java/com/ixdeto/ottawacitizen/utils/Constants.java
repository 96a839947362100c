/*
 * Holds shared keys and fixed values: preference keys read through Tools, intent extra names for
 * the story view, layout sizes, timer message codes, text sizes, time units and the keys of the
 * share parameter map. The private constructor means the class is used only through its static
 * members.
 */
package com.ixdeto.ottawacitizen.utils;

/**
 * Constants used throughout the application.
 * 
 */
final public class Constants {
    /**
     * The UP_ keys name stored user preferences; WeatherDataServiceCall reads UP_REGION and
     * UP_CITY, and BarButtonsBuilder reads UP_LAST_FONT_SIZE as an index string.
     */
    public static final String UP_LAST_SECTION = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_LAST_SECTION";
    public static final String UP_LAST_FONT_SIZE = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_LAST_FONT_SIZE";
    public static final String UP_REGION = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_REGION";
    public static final String UP_CITY = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_CITY";
    public static final String USER_PREFS_FILE = "com.ixdeto.ottawacitizen.SectionDispatcher.USER_PREFS_FILE";
    public static final String UP_IS_ONE_STORY_READ = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_IS_ONE_STORY_READ";

    // Story view related
    public static final String EXTRA_STORY_INDEX = "EXTRA_STORY_INDEX";
    public static final String EXTRA_STORY_POSITION = "EXTRA_STORY_POSITION";
    public static final String EXTRA_STORY_ID = "EXTRA_STORY_ID";
    public static final String EXTRA_IS_LOADING_PREV_ARTICLE = "EXTRA_IS_LOADING_PREV_ARTICLE";

    public static final String EXTRA_IS_BREAKING_NEWS = "EXTRA_IS_BREAKING_NEWS";

    public static final int BUTTON_WIDTH_IN_PIXEL = 70;
    public static final int BUTTON_HEIGHT_IN_PIXEL = 53;
    public static final int LAYOUT_HEIGHT = 80;
    public static final int LAYOUT_WIDTH = 90;
    /**
     * BarButtonsBuilder gives every bar button this weight, so the buttons share spare space
     * equally.
     */
    public static final float LAYOUT_WEIGHT = 1;
    static final public int MAX_WIDTH_STORY_TITLE_WITH_IMAGE = 210;

    // Breaking News timer
    public static final int BREAKING_NEWS_SHOW_NEXT = 1048371;
    public static final int BREAKING_NEWS_CHECK_FOR_UPDATE = 1048370;

    // Text sizes
    public static final int SMALL = 12;
    public static final int MEDIUM = 16;
    public static final int LARGE = 24;

    // Related Articles
    public static final int RELATED_ARTICLES_REFRESH = 50;

    public static final long TIME_SEC = 1000L;
    /**
     * 60 × TIME_SEC, which is 60000 because TIME_SEC is 1000.
     */
    public static final long TIME_MIN = TIME_SEC * 60L;

    public static final String FACEBOOK_DESCRIPTION = "We now need to export the signature for your app so that Facebook can use to ensure users are only communicating with your app on the Android. This is done by running the keytool. The following shows how to export the key for your app using the debug defaults specified by the Android SDK and Eclips";

    public static final char DEGREE_CHAR = 0x00B0;

    private Constants() {
        // Should not be initialized
    }

    /**
     * Keys to identify the content parameters for sharing.
     */
    public enum ShareContentParameters {
        /**
         * Value: String
         */
        SC_EXTRA_TEXT,
        /**
         * Value: String
         */
        SC_EXTRA_SUBJECT,
        /**
         * Unlike its neighbours, this key has no value note, and the share action in
         * BarButtonsBuilder sets the other six keys but not this one.
         */
        SC_EXTRA_EMAIL,
        /**
         * Value: String
         */
        SC_SMS_BODY,
        /**
         * Value: String
         */
        SC_FACEBOOK_MESSAGE,
        /**
         * Value: String
         */
        SC_FACEBOOK_DESCRIPTION,
        /**
         * Value: String
         */
        SC_SHORT_URL,
    };
}
