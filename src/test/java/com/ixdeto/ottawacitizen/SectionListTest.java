/*
 * Drives the section screen and checks what its story list renders: the row order, the large lead
 * photo and the ticker, then a native ad row's fill and tap, and a native ad row that cannot make
 * a request leaving the adapter. The rows helper turns each laid-out child of the ListView into
 * one string, so whole lists of rows can be compared. findAdView supports it by looking one level
 * into a row for a banner. The h1500dp qualifier gives a tall screen, and rows reads only children
 * that are laid out, so the list must be tall enough to hold all ten at once.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.utils.DipConverter;
import com.ixdeto.ottawacitizen.views.StoryListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.polar.mediavoice.FilledNativeAd;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Section list: stories with the first one large, the gallery row, the empty inline ad rows and the breaking-news ticker. */
@Config(qualifiers = "h1500dp")
public class SectionListTest extends AppTestSupport {

	@Test
	public void sectionListShowsRowsInOrderWithTicker() throws Exception {
		SectionActivity section = launchToSection();
		ListView list = section.findViewById(R.id.storiesList);
		// rows counts laid-out children, not adapter items, so this waits for the tenth child
		// before the full order is compared.
		waitUntil(() -> rows(list).size() == 10);

		// Story rows read as title and age joined by " | ". The gallery row carries no age. The
		// banner sits after the third story and the native ad after the fourth.
		assertEquals(Arrays.asList(
				"Council approves transit budget | 12 MINUTES ago",
				"Snow expected overnight | 45 MINUTES ago",
				"Capital in pictures",
				"Museum reopens after renovation | 1 HOUR ago",
				"[ad]",
				"Road closed downtown | 2 HOURS ago",
				"[native ad]",
				"Library hours extended | 4 HOURS ago",
				"New bike lanes planned | 6 HOURS ago",
				"Food bank drive tops goal | 10 HOURS ago"), rows(list));

		// Child 0 is the header and matches none of the cases in rows, so child 1 holds the first,
		// large story and child 2 the second.
		ImageView mainPhoto = list.getChildAt(1).findViewById(R.id.storyImage);
		// The drawable is not set at once, so the width comparison waits for it.
		waitUntil(() -> mainPhoto.getDrawable() != null);
		assertTrue(mainPhoto.getWidth() > list.getChildAt(2).findViewById(R.id.storyImage).getWidth());

		TextView ticker = section.findViewById(R.id.breaking_news_text_view);
		// The ticker must be visible and show the bare title, without the age suffix the list row
		// adds.
		waitUntil(() -> ticker.isShown() && ticker.getText().toString().equals("Road closed downtown"));
	}

	/** A filled native ad without a Type shows the default label; a tap with a Target_url that is no number opens its destination as is. */
	@Test
	public void filledNativeAdShowsDefaultLabelAndOpensItsDestination() throws Exception {
		SectionActivity section = openNewsSection();
		ListView list = section.findViewById(R.id.storiesList);
		waitUntil(() -> rows(list).contains("[native ad]"));
		// Positions are scanned in adapter order from 0. The wait above guarantees a native ad
		// item exists, so the loop stops.
		int position = 0;
		while (!(list.getItemAtPosition(position) instanceof StoryListAdapter.NativeAdListItem)) {
			position++;
		}
		StoryListAdapter.NativeAdListItem ad = (StoryListAdapter.NativeAdListItem) list.getItemAtPosition(position);
		// The payload holds only Target_url, so there is no Type and the label falls back to the
		// default.
		ad.onFill(FilledNativeAd.with("{\"Target_url\":\"beta\"}"));
		TextView label = ad.rowViewGroup.findViewById(R.id.sponsorName);
		waitUntil(() -> label.getText().toString().equals("SPONSORED CONTENT"));
		assertEquals("Ad title", ((TextView) ad.rowViewGroup.findViewById(R.id.storyTitle)).getText().toString());

		// The started activity's ARG_URL is expected to be the content server's web/ad address,
		// not the raw Target_url value.
		list.performItemClick(ad.rowViewGroup, position, position);
		assertEquals("http://127.0.0.1:8737/web/ad", shadowOf(section).getNextStartedActivity().getStringExtra(WebActivity.ARG_URL));
	}

	/** A native ad row that can make no request, for want of a property id, is dropped as a failed ad is. */
	@Test
	public void nativeAdRowWithoutPropertyIdIsDropped() throws Exception {
		Activity activity = start(Activity.class, null);
		AdProperties props = new AdProperties(1234, "oc.app", "News", "news", "index", "top");
		props.setNativeAdPropertyId("");
		List<StoryListAdapter.StoryListAdapterItem> items = new ArrayList<>();
		items.add(new StoryListAdapter.NativeAdListItem(activity, props, new PostmediaAdRequest(props, new AdSize(2, 2))));
		StoryListAdapter adapter = new StoryListAdapter(activity, items, new DipConverter(activity.getResources()));
		// Removal is expected only after getView renders the row, so the count is awaited after
		// this call.
		adapter.getView(0, null, new ListView(activity));
		waitUntil(() -> adapter.getCount() == 0);
	}

	/** The list's rows between header and footer: a story's or gallery's shown text, or what kind of ad it holds. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The checks run in a fixed order: banner, then sponsorName, then storyTitle. A native
			// ad row also holds a storyTitle view, so testing sponsorName first keeps it from
			// being read as a story. Rows that match no case, such as the header and footer, are
			// skipped.
			AdView banner = findAdView(row);
			if (banner != null) {
				// Ads are never filled in this test, so a banner must have no children and a
				// native ad row no text.
				assertEquals(0, banner.getChildCount());
				rows.add("[ad]");
			} else if (row.findViewById(R.id.sponsorName) != null) {
				assertEquals("", shownText(row));
				rows.add("[native ad]");
			} else if (row.findViewById(R.id.storyTitle) != null) {
				// For example, a row showing "Snow expected overnight\n45 MINUTES ago\n" trims its
				// trailing newline and becomes "Snow expected overnight | 45 MINUTES ago".
				rows.add(shownText(row).trim().replace("\n", " | "));
			}
		}
		return rows;
	}

	/**
	 * Looks only at the row's direct children, not the row itself or deeper views. Returns the
	 * first AdView, or null when the row is not a ViewGroup or has none.
	 */
	private static AdView findAdView(View row) {
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				if (((ViewGroup) row).getChildAt(i) instanceof AdView) {
					return (AdView) ((ViewGroup) row).getChildAt(i);
				}
			}
		}
		return null;
	}
}
