/*
 * Tracking operations that each provider implements; AggregateAnalytics forwards every one of them
 * to each registered provider.
 */
package com.ixdeto.ottawacitizen.analytics;

public abstract class Analytics {
	public abstract void track();
	public abstract void trackSection(String sectionName);
	public abstract void trackStory(String sectionName, String story);
	public abstract void trackGallery(String sectionName);
	public abstract void trackWeather();
	public abstract void trackApplicationStart();
	public abstract void trackOnPause();
	public abstract void trackOnResume();
	public abstract void trackVideoStart();
	public abstract void trackVideoStop();
}
