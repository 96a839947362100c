/*
 * Launches the app to the section list and checks every ad row's unit id and the first banner's
 * targeting. It then opens a story and watches the reader's catfish ad. With no ad fill, the
 * catfish must stay hidden, and its sibling must keep no ABOVE anchor, for the whole time window.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdeto.ottawacitizen.advertisement.CatfishAdView;
import com.ixdeto.ottawacitizen.views.StoryListAdapter;

import java.util.Map;

import org.junit.Test;

/** The ads the section list and the reader rest on: ad units from the entry's ids, and the catfish without fill. */
public class AdsTest extends AppTestSupport {

	@Test
	public void adUnitsFromTheEntryAndCatfishHiddenWithoutFill() throws Exception {
		SectionActivity section = launchToSection();
		ListView list = (ListView) section.findViewById(R.id.storiesList);
		ListAdapter rows = list.getAdapter();
		// Only the first AdMob row is kept. If no ad row is an AdMob one, banner stays null and
		// reading its targeting below fails.
		StoryListAdapter.AdMobAdListItem banner = null;
		int ads = 0;
		int story = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof StoryListAdapter.AdListItem) {
				ads++;
				assertEquals("/1234/oc.app/news/index", ((StoryListAdapter.AdListItem) row).fullAdUnitId);
				if (banner == null && row instanceof StoryListAdapter.AdMobAdListItem) {
					banner = (StoryListAdapter.AdMobAdListItem) row;
				}
			} else if (story < 0 && row instanceof StoryListAdapter.AbstractStoryListItem) {
				story = i;
			}
		}
		assertTrue(ads > 0);
		Map<String, Object> targeting = banner.adRequest.getCustomParameters();
		assertEquals("320x50,300x50", targeting.get("sz"));
		assertEquals("news", targeting.get("ck"));
		assertEquals("index", targeting.get("page"));
		assertEquals("top", targeting.get("loc"));
		// tile is compared as the boxed integer 1, so the targeting must hold it as an Integer,
		// not as the string "1".
		assertEquals(1, targeting.get("tile"));

		list.performItemClick(rows.getView(story, null, list), story, story);
		ArticleViewFlipperActivity reader = (ArticleViewFlipperActivity) follow(section);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.flipper);
		// A one-element array lets the lambda pass back the catfish it finds, since a local used
		// by a lambda must be effectively final.
		CatfishAdView[] catfish = new CatfishAdView[1];
		waitUntil(() -> (catfish[0] = loadedCatfish(pager)) != null);
		View sibling = ((View) catfish[0].getParent()).findViewById(R.id.container);
		// 2000 + 8000 + 1000 puts the deadline 11 seconds of looper clock ahead. At 50 ms per
		// round, that is about 220 rounds, inside waitUntil's 300.
		long delayAndDuration = SystemClock.uptimeMillis() + 2000 + 8000 + 1000;
		waitUntil(() -> {
			assertEquals(View.GONE, catfish[0].getVisibility());
			// A rule value of 0 means the container has no ABOVE anchor, so it is not laid out
			// above the hidden catfish.
			assertEquals(0, ((RelativeLayout.LayoutParams) sibling.getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
			return SystemClock.uptimeMillis() > delayAndDuration;
		});
	}

	/** The catfish of the reader's page that has asked for an ad. */
	private static CatfishAdView loadedCatfish(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages without an ad view give null. A catfish with no child views has not asked for
			// an ad yet and is skipped.
			CatfishAdView catfish = (CatfishAdView) pager.getChildAt(i).findViewById(R.id.ad);
			if (catfish != null && catfish.getChildCount() > 0) {
				return catfish;
			}
		}
		return null;
	}
}
