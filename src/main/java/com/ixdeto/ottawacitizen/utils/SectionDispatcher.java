package com.ixdeto.ottawacitizen.utils;

/**
 * Holds only constants, a request code for the splash screen and intent extra keys for passing
 * section data between screens, and the private constructor blocks instances.
 */
public final class SectionDispatcher {

    /**
     * Request code used when launching the splash screen
     */
    public static final int SPLASH_REQUEST_CODE = 1;

    /**
     * Extra key for the data of a section
     */
    public static final String SECTION_DATA = "com.ixdeto.ottawacitizen.SectionDispatcher.SECTION_DATA";

    /**
     * Every key shares one long prefix so these extras do not clash with extras that other
     * components put into the same intent.
     */
    public static final String SECTION_ID = "com.ixdeto.ottawacitizen.SectionDispatcher.SECTION_ID";
    public static final String SECTION_NAME = "com.ixdeto.ottawacitizen.SectionDispatcher.SECTION_NAME";

    public static final String METADATA = "com.ixdeto.ottawacitizen.SectionDispatcher.METADATA";
    public static final String WEATHER_DATA = "com.ixdeto.ottawacitizen.SectionDispatcher.WEATHER_DATA";
    public static final String IS_SECTION_AFTER_SPLASH = "com.ixdeto.ottawacitizen.SectionDispatcher.IS_SECTION_AFTER_SPLASH";
    public static final String TAKEOVER_AD = "com.ixdeto.ottawacitizen.SectionDispatcher.TAKEOVER_AD";

    private SectionDispatcher() {
        // prevent instantiation
    }
}
