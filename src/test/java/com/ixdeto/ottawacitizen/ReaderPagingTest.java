/*
 * Checks the reader's paging over the section's stories. The reader starts at the tapped story,
 * places an ad page after every third story, and moves off an ad page on its own. Pages are
 * visited by setting the pager's item directly and are read through ReaderTest's helpers.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The reader's rules: it starts at the tapped story and pages through the section with an ad page after every third story. */
public class ReaderPagingTest extends AppTestSupport {

	@Test
	public void startsAtTheTappedStoryAndPagesThroughStoriesAndAds() throws Exception {
		// Story 1003 is the third story, so the reader starts at page 2.
		ArticleViewFlipperActivity reader = ReaderTest.openStory(launchToSection(), "1003");
		ViewPager pager = (ViewPager) reader.findViewById(R.id.flipper);
		assertEquals("Museum reopens after renovation", ReaderTest.text(ReaderTest.shownPage(reader), R.id.articleTitle));

		// The page after the third story has no article title, which marks it as an ad.
		assertNull("an ad page", ReaderTest.swipe(reader).findViewById(R.id.articleTitle));
		// Right after the swipe the reader is still on the ad page at 3; polling then shows it
		// moving to page 4 by itself.
		settle();
		assertEquals(3, pager.getCurrentItem());
		waitUntil(() -> pager.getCurrentItem() == 4);
		assertEquals("Road closed downtown", ReaderTest.text(ReaderTest.shownPage(reader), R.id.articleTitle));

		List<String> pages = new ArrayList<>();
		// Visits every page without animation and records each page's title, or "ad"; the 7
		// stories and 2 ads make 9 pages.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			View page = ReaderTest.shownPage(reader);
			pages.add(page.findViewById(R.id.articleTitle) == null ? "ad" : ReaderTest.text(page, R.id.articleTitle));
		}
		assertEquals(Arrays.asList("Council approves transit budget", "Snow expected overnight", "Museum reopens after renovation", "ad",
				"Road closed downtown", "Library hours extended", "New bike lanes planned", "ad", "Food bank drive tops goal"), pages);
	}
}
