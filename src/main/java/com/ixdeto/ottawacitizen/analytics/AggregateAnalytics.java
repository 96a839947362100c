/*
 * Sends each tracking call to every provider in the array, in array order. A provider that throws
 * has its error message logged, and the remaining providers are still called. getShared returns
 * null until initializeShared has run.
 */
package com.ixdeto.ottawacitizen.analytics;

import com.welvotec.library.logging.Log;

public class AggregateAnalytics extends Analytics {
	/**
	 * Each call to initializeShared replaces this instance; the earlier one is dropped.
	 */
	private static AggregateAnalytics _instance;

	public static void initializeShared(Analytics... providers) {
		_instance = new AggregateAnalytics(providers);
	}

	public static AggregateAnalytics getShared() {
		return _instance;
	}

	/**
	 * The varargs array is stored as given, so the call order is the order in which the providers
	 * were passed.
	 */
	private final Analytics[] _providers;

	public AggregateAnalytics(Analytics... providers) {
		_providers = providers;
	}

	public void track() {
		for (Analytics provider : _providers) {
			// The try is inside the loop so that one provider's exception does not stop the
			// others; the same pattern repeats in every track method below.
			try {
				provider.track();
			} catch (Exception ex) {
				// Only the exception message is logged, not the stack trace, and the exception
				// does not reach the caller.
				Log.e(String.format("failed to track() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackSection(String sectionName) {
		for (Analytics provider : _providers) {
			try {
				provider.trackSection(sectionName);
			} catch (Exception ex) {
				Log.e(String.format("failed to trackSection(%s) with provider: %s: %s", sectionName, provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackStory(String sectionName, String story) {
		for (Analytics provider : _providers) {
			try {
				provider.trackStory(sectionName, story);
			} catch (Exception ex) {
				Log.e(String.format("failed to trackStory(%s, %s) with provider: %s: %s", sectionName, story, provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackGallery(String sectionName) {
		for (Analytics provider : _providers) {
			try {
				provider.trackGallery(sectionName);
			} catch (Exception ex) {
				Log.e(String.format("failed to trackGallery(%s) with provider: %s: %s", sectionName, provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackWeather() {
		for (Analytics provider : _providers) {
			try {
				provider.trackWeather();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackWeather() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackApplicationStart() {
		for (Analytics provider : _providers) {
			try {
				provider.trackApplicationStart();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackApplicationStart() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackOnPause() {
		for (Analytics provider : _providers) {
			try {
				provider.trackOnPause();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackOnPause() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackOnResume() {
		for (Analytics provider : _providers) {
			try {
				provider.trackOnResume();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackOnResume() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackVideoStart() {
		for (Analytics provider : _providers) {
			try {
				provider.trackVideoStart();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackVideoStart() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}

	public void trackVideoStop() {
		for (Analytics provider : _providers) {
			try {
				provider.trackVideoStop();
			} catch (Exception ex) {
				Log.e(String.format("failed to trackVideoStop() with provider: %s: %s", provider.getClass().getName(), ex.getMessage()));
			}
		}
	}
}
