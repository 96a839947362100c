/*
 * Analytics provider that reports only foreground and background changes and video activity to the
 * comScore library. The constructor sets the library's app context, customer id and publisher
 * secret, and turns on auto update. Section, story, gallery, weather, start and generic track
 * calls do nothing.
 */
package com.ixdeto.ottawacitizen.analytics;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.welvotec.library.logging.Logger;

public class Comscore extends Analytics {
	private static final String LOG_TAG = "Comscore(PM)";

	private final Context _appContext;

	// comScore credentials (hardcoded)
	private static final String CUSTOMER_ID = "YOUR_COMSCORE_CUSTOMER_ID";
	private static final String CUSTOMER_SECRET = "YOUR_COMSCORE_PUBLISHER_SECRET";

	public Comscore(Context applicationContext) {
		_appContext = applicationContext;
		comScore.setAppContext(applicationContext);
		comScore.setCustomerC2(CUSTOMER_ID);
		comScore.setPublisherSecret(CUSTOMER_SECRET);
		comScore.enableAutoUpdate();

		Logger.debug(LOG_TAG, "Initialize comScore");
	}

	public void track() {
	}

	public void trackSection(String sectionName) {
	}

	public void trackStory(String sectionName, String story) {
	}

	public void trackGallery(String sectionName)
	{
	}

	public void trackWeather() {
	}

	public void trackApplicationStart() {
	}

	/**
	 * Pause and resume map to leaving and entering the foreground.
	 */
	public void trackOnPause() {
		comScore.onExitForeground();
	}

	public void trackOnResume() {
		comScore.onEnterForeground();
	}

	/**
	 * Video start and stop mark the user experience as active or inactive.
	 */
	public void trackVideoStart() {
		comScore.onUxActive();
	}

	public void trackVideoStop() {
		comScore.onUxInactive();
	}
}
