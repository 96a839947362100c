/*
 * Runs app launch through the splash screen and checks which section the section screen opens
 * with. With no saved choice, the first section shows. A saved last-section id that is listed
 * opens that section, and an unlisted id falls back to the first. The section data is fetched
 * through the app's own cache beforehand, so the splash finds it ready.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.MetaDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Launch: the splash fetches and opens the section screen with the first section, or the last one read while it is listed. */
public class LaunchTest extends AppTestSupport {

	/**
	 * Preference key under which the last section read is stored as a section id string.
	 */
	private static final String LAST_SECTION = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_LAST_SECTION";

	@Test
	public void splashOpensFirstOrLastListedSection() throws Exception {
		// Fills the cache before the splash starts.
		fetchSectionAhead();
		SplashActivity splash = start(SplashActivity.class, null);
		SectionActivity news = (SectionActivity) follow(splash);
		// The splash finishes itself once it has started the section screen.
		assertTrue(splash.isFinishing());
		assertShows(news, "NEWS", "Council approves transit budget");
		settle();
		// After settling, the splash has started nothing further, so it opened the section screen
		// only once.
		assertNull("the section screen is started once", shadowOf(splash).getNextStartedActivity());

		// Section "2" is listed, so the launch opens SPORTS instead of the first section.
		Tools.setStringUserPreference(RuntimeEnvironment.getApplication(), LAST_SECTION, "2");
		SectionActivity sports = launchToSection();
		assertShows(sports, "SPORTS", "Home team wins in overtime");

		// Section "99" is not listed, so the saved choice is ignored and NEWS opens.
		Tools.setStringUserPreference(RuntimeEnvironment.getApplication(), LAST_SECTION, "99");
		assertShows(launchToSection(), "NEWS", "Council approves transit budget");
	}

	/** Fetches the splash's entry, sections and first section ahead, so that its weather reply comes last. */
	private static void fetchSectionAhead() throws Exception {
		// Uses the same CacheHelper the app uses, so the fetched replies are what the splash later
		// reads.
		final CacheHelper cache = new CacheHelper(RuntimeEnvironment.getApplication());
		final int[] fetched = new int[1];
		cache.get(new EntryServiceCall(), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int code, Bundle data, Object entry) {
				// The one-element array lets both inner callbacks count their replies.
				BaseCacheCallback count = new BaseCacheCallback() {
					@Override
					public void onCachedDataReceived(int code, Bundle data, Object model) {
						fetched[0]++;
					}
				};
				// Both calls need the entry endpoint data, so they are issued only from the
				// entry's callback.
				cache.get(new MetaDataServiceCall((EntryEndpointData) entry), count, PrioritizedTask.PriorityClass.VISIBLE);
				cache.get(new SectionDataServiceCall((EntryEndpointData) entry, "1"), count, PrioritizedTask.PriorityClass.VISIBLE);
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
		// A count of 2 means both the metadata reply and the section 1 reply have arrived.
		waitUntil(() -> fetched[0] == 2);
	}

	private static void assertShows(SectionActivity section, String name, String firstStory) throws Exception {
		// The list fills asynchronously, so the test polls its shown text for the first story
		// before checking the drawer title.
		waitUntil(() -> shownText(section.findViewById(R.id.storiesList)).contains(firstStory));
		assertEquals(name, ((TextView) section.findViewById(R.id.slidingDrawerTitle)).getText().toString());
	}
}
