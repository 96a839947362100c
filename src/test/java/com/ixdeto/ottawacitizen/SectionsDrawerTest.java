/*
 * Checks the drawer's section list and what tapping its rows starts. Two touch helpers serve it
 * and SectionsDrawerRulesTest. tap sends a down and up pair at a view's centre through its root
 * view. tapRow finds a visible row by its shown text and clicks it at its adapter position.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Sections drawer: its handle opens the list of sections; a section opens its stories, an external one the browser. */
public class SectionsDrawerTest extends AppTestSupport {

	@Test
	public void drawerListsSectionsAndOpensThem() throws Exception {
		SectionActivity news = launchToSection();

		tap(news.findViewById(R.id.handle));
		ListView sections = news.findViewById(R.id.sectionsList);
		// The header rows SECTIONS and WEEKLY SECTIONS sit among the sections, so the whole list
		// is compared as one string.
		waitUntil(() -> shownText(sections).equals("SECTIONS\nNews\nSports\nObituaries\nClassifieds\nWEEKLY SECTIONS\nHomes\n"));

		// An external section starts an ACTION_VIEW intent for its web address. A regular section,
		// Sports below, instead finishes this activity and starts another SectionActivity.
		tapRow(sections, "Obituaries");
		Intent browser = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8737/web/obituaries", browser.getDataString());

		tapRow(sections, "Sports");
		assertTrue(news.isFinishing());
		SectionActivity sports = (SectionActivity) follow(news);
		waitUntil(() -> shownText(sports.findViewById(R.id.storiesList)).contains("Home team wins in overtime"));
	}

	/** A finger's tap at the middle of the view, through the window. */
	static void tap(View view) {
		int[] at = new int[2];
		// Window coordinates match the space in which the root view receives touch events. For
		// example, a 40 by 20 view at (100, 300) is tapped at (120, 310).
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time, and the up event comes 50 ms later, so together
		// they read as one short tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row's shown text ends with a newline, so the sought text is matched with one
			// appended.
			if (shownText(row).equals(text + "\n")) {
				// Child indexes start at the first visible position, so adding it gives the
				// adapter position. That position's item id is passed with the click.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
