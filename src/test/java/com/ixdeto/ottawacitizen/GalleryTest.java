/*
 * Runs the gallery screens in Robolectric: the section's gallery row, the photo grid, the photo
 * flipper, and the video a gallery photo opens. Row clicks go through a helper that scrolls the
 * row into view before clicking its laid-out child. Pages are found by layout position rather than
 * by scroll state, and swipes are synthesized as touch events. The button bar's title is read to
 * check each screen's photo count or position. One test drives the grid's lifecycle by hand to
 * check that its loading dialog closes, and another checks the video URL built from a reference
 * id.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.views.StoryListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Galleries: the section's gallery row, the photo grid, the flipper and a story's video. */
public class GalleryTest extends AppTestSupport {

	@Test
	public void galleryRowOpensGridAndFlipperAtThePhoto() throws Exception {
		SectionActivity section = openNewsSection();
		ListView stories = (ListView) section.findViewById(R.id.storiesList);
		// The gallery row is found by item type, so the test holds wherever the section places it.
		click(stories, galleryRow(stories));

		Activity grid = follow(section);
		assertTrue(grid instanceof SectionGalleryGridActivity);
		AdapterView<?> photos = (AdapterView<?>) grid.findViewById(R.id.gridview);
		// The grid fills asynchronously; four laid-out cells and a title formatted with that count
		// show that the whole gallery arrived.
		waitUntil(() -> photos.getAdapter() != null && photos.getChildCount() == 4);
		assertEquals(grid.getString(R.string.photosCount, 4), barTitle(grid));

		// Position 1 is the second photo, so the flipper's counter reads 2 of 4; the counter is
		// 1-based while positions are 0-based.
		click(photos, 1);
		Activity flipper = follow(grid);
		assertTrue(flipper instanceof GalleryFlipperActivity);
		ViewPager pager = (ViewPager) flipper.findViewById(R.id.flipper);
		waitUntil(() -> shownPage(pager) != null);
		assertEquals(flipper.getString(R.string.buttonBarItemCounter, 2, 4), barTitle(flipper));
		assertPage(flipper, shownPage(pager), "The market", "C. Diaz");
		ImageView photo = (ImageView) shownPage(pager).findViewById(R.id.imageView);
		// Waits for the photo's bitmap, which arrives asynchronously after the page shows.
		waitUntil(() -> photo.getDrawable() != null);

		// A leftward swipe advances the pager to item 2, so the counter reads 3 of 4.
		swipeLeft(pager);
		waitUntil(() -> pager.getCurrentItem() == 2 && shownPage(pager) != null);
		assertEquals(flipper.getString(R.string.buttonBarItemCounter, 3, 4), barTitle(flipper));
		assertPage(flipper, shownPage(pager), "The hill", "C. Diaz");
	}

	@Test
	public void storyPhotoCountOpensItsGalleryAndItsVideo() throws Exception {
		// Story 1002 carries two images, which its photo counter shows as "2".
		ArticleViewFlipperActivity reader = ReaderTest.openStory(openNewsSection(), "1002");
		View story = ReaderTest.shownPage(reader);
		assertEquals("Snow expected overnight", ((TextView) story.findViewById(R.id.articleTitle)).getText().toString());
		View count = story.findViewById(R.id.imageCounterClickableContainer);
		assertEquals("2", ((TextView) count.findViewById(R.id.imagesCount)).getText().toString());
		// Tapping the counter opens the gallery flipper at the first photo, so it reads 1 of 2.
		count.performClick();

		Activity flipper = follow(reader);
		ViewPager pager = (ViewPager) flipper.findViewById(R.id.flipper);
		waitUntil(() -> shownPage(pager) != null);
		assertEquals(flipper.getString(R.string.buttonBarItemCounter, 1, 2), barTitle(flipper));
		swipeLeft(pager);
		waitUntil(() -> pager.getCurrentItem() == 1 && shownPage(pager) != null);
		assertEquals(flipper.getString(R.string.buttonBarItemCounter, 2, 2), barTitle(flipper));
		assertEquals("Snow on the way", ((TextView) shownPage(pager).findViewById(R.id.caption)).getText().toString());
		// Tapping the second photo's page opens KalturaVideoActivity, and the player's shown text
		// includes the video's id.
		shownPage(pager).performClick();

		Activity video = follow(flipper);
		assertTrue(video instanceof KalturaVideoActivity);
		String played = shownText(video.findViewById(R.id.player));
		assertTrue(played, played.contains("0_snow01"));
	}

	/** Leaving the photo grid while it still loads closes its loading popup. */
	@Test
	public void leavingTheGridWhileItLoadsClosesItsLoadingPopup() throws Exception {
		SectionActivity section = openNewsSection();
		ListView stories = (ListView) section.findViewById(R.id.storiesList);
		click(stories, galleryRow(stories));
		// Takes the intent the section would start and builds the grid activity from it directly,
		// so the test controls its lifecycle.
		Intent grid = shadowOf(section).getNextStartedActivity();
		ActivityController<SectionGalleryGridActivity> controller =
				Robolectric.buildActivity(SectionGalleryGridActivity.class, grid).setup();
		// Right after setup, the latest dialog is the grid's loading popup, which is still open
		// because the photos have not yet arrived.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the activity before the load ends must dismiss the popup.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	/** A video given by reference id is asked for by the referenceId flashvar. */
	@Test
	public void videoByReferenceIdIsAskedForByIt() throws Exception {
		Activity video = start(KalturaVideoActivity.class, new Intent().putExtra(KalturaVideoActivity.VIDEO_REFERENCE_ID, "ref01"));
		// The player's shown text is the video URL, so it is parsed as a Uri to read the flashvar
		// from its query.
		Uri played = Uri.parse(shownText(video.findViewById(R.id.player)).trim());
		assertEquals("ref01", played.getQueryParameter("flashvars[referenceId]"));
	}

	/**
	 * Returns the index of the first gallery item in the adapter, and fails the test if the list
	 * has none.
	 */
	private static int galleryRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof StoryListAdapter.GalleryListItem) {
				return i;
			}
		}
		throw new AssertionError("no gallery row");
	}

	private static void click(AdapterView<?> list, int position) throws Exception {
		// Scrolls the row into view; the list lays out its children asynchronously, so the test
		// waits for the row's child.
		list.setSelection(position);
		waitUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		// The child index is the adapter position minus the first visible position; for example,
		// position 5 with row 3 at the top is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	private static String barTitle(Activity activity) {
		return ((TextView) activity.findViewById(R.id.buttonBarTitle)).getText().toString();
	}

	/** The page laid out at the pager's current item (no frames are drawn, so its scroll does not settle). */
	private static View shownPage(ViewPager pager) {
		// Pages sit side by side at multiples of the pager width; for example, item 2 in a
		// 480-pixel pager starts at x 960.
		int left = pager.getCurrentItem() * pager.getWidth();
		// Before layout the width is 0 and every page's left would match 0, so the method reports
		// no page.
		if (pager.getWidth() == 0) {
			return null;
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == left) {
				return page;
			}
		}
		return null;
	}

	private static void assertPage(Activity activity, View page, String caption, String credit) {
		assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
		assertEquals(activity.getString(R.string.photographBy) + " " + credit,
				((TextView) page.findViewById(R.id.credit)).getText().toString());
	}

	/**
	 * Builds a drag from 10 pixels inside the right edge, at mid-height, through 8 moves 10 ms
	 * apart, then lifts at 100 ms. Each move goes left by i*from/9 in integer division, so a
	 * 490-pixel pager drags from 480 through 427 to 54 and lifts at 53.
	 */
	private static void swipeLeft(ViewGroup pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		int from = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * from / 9, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from / 9, y, 0));
	}
}
