package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixdeto.ottawacitizen.utils.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1, launch: the splash fetches and opens the section screen with the first section, or the last one read while it is listed. */
public class LaunchTest extends AppTestSupport {

	private static final String LAST_SECTION = "com.ixdeto.ottawacitizen.SectionDispatcher.UP_LAST_SECTION";

	@Test
	public void splashOpensFirstOrLastListedSection() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		SectionActivity news = (SectionActivity) follow(splash);
		assertTrue(splash.isFinishing());
		assertShows(news, "NEWS", "Council approves transit budget");

		Tools.setStringUserPreference(RuntimeEnvironment.getApplication(), LAST_SECTION, "2");
		SectionActivity sports = relaunch(news);
		assertShows(sports, "SPORTS", "Home team wins in overtime");

		Tools.setStringUserPreference(RuntimeEnvironment.getApplication(), LAST_SECTION, "99");
		assertShows(relaunch(sports), "NEWS", "Council approves transit budget");
	}

	/** The splash may open the section twice (its weather reply also tries), so the earlier starts are dropped. */
	private static SectionActivity relaunch(SectionActivity previous) throws Exception {
		settle();
		shadowOf(previous).clearNextStartedActivities();
		return launchToSection();
	}

	private static void assertShows(SectionActivity section, String name, String firstStory) throws Exception {
		waitUntil(() -> shownText(section.findViewById(R.id.storiesList)).contains(firstStory));
		assertEquals(name, ((TextView) section.findViewById(R.id.slidingDrawerTitle)).getText().toString());
	}
}
