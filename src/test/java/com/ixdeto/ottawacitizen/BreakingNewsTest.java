/*
 * Waits until the ticker shows its single headline, then taps it with a synthetic down and up. It
 * follows the activity that starts and checks the story's title and body, the section title in the
 * button bar, and that the reader's pager holds exactly one page.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

/** Breaking news: touching the section list's ticker opens its story, alone, in the reader. */
public class BreakingNewsTest extends AppTestSupport {

	@Test
	public void touchingTheTickerOpensItsStoryOnce() throws Exception {
		SectionActivity section = launchToSection();
		View ticker = section.findViewById(R.id.breakingNews);
		waitUntil(() -> shownText(ticker).equals("Road closed downtown\n"));

		long now = SystemClock.uptimeMillis();
		// Both events share the same down time and point, with the up 80 ms after the down.
		ticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 10, 10, 0));

		BreakingNewsActivity story = (BreakingNewsActivity) follow(section);
		// Drains every other activity the section started. A second BreakingNewsActivity here
		// would mean the one tap was handled twice.
		for (Intent more; (more = shadowOf(section).getNextStartedActivity()) != null; ) {
			assertNotEquals("one tap opens one story", BreakingNewsActivity.class.getName(), more.getComponent().getClassName());
		}
		View page = ReaderTest.shownPage(story);
		assertEquals("Road closed downtown", ReaderTest.text(page, R.id.articleTitle));
		assertEquals("Bank Street is closed between Albert and Queen while crews repair a water main.",
				ReaderTest.text(page, R.id.articleBody));
		// shownText ends each text with a newline, hence "News\n".
		assertEquals("News\n", shownText(story.findViewById(R.id.buttonBarTitle)));
		assertEquals(1, ((ViewPager) story.findViewById(R.id.flipper)).getAdapter().getCount());
	}
}
