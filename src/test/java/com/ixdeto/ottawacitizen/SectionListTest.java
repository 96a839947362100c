package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 2, section list: stories with the first one large, the gallery row, the empty inline ad rows and the breaking-news ticker. */
@Config(qualifiers = "h1500dp")
public class SectionListTest extends AppTestSupport {

	@Test
	public void sectionListShowsRowsInOrderWithTicker() throws Exception {
		SectionActivity section = launchToSection();
		ListView list = section.findViewById(R.id.storiesList);
		waitUntil(() -> rows(list).size() == 10);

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

		ImageView mainPhoto = list.getChildAt(1).findViewById(R.id.storyImage);
		waitUntil(() -> mainPhoto.getDrawable() != null);
		assertTrue(mainPhoto.getWidth() > list.getChildAt(2).findViewById(R.id.storyImage).getWidth());

		TextView ticker = section.findViewById(R.id.breaking_news_text_view);
		waitUntil(() -> ticker.isShown() && ticker.getText().toString().equals("Road closed downtown"));
	}

	/** The list's rows between header and footer: a story's or gallery's shown text, or what kind of ad it holds. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			AdView banner = findAdView(row);
			if (banner != null) {
				assertEquals(0, banner.getChildCount());
				rows.add("[ad]");
			} else if (row.findViewById(R.id.sponsorName) != null) {
				assertEquals("", shownText(row));
				rows.add("[native ad]");
			} else if (row.findViewById(R.id.storyTitle) != null) {
				rows.add(shownText(row).trim().replace("\n", " | "));
			}
		}
		return rows;
	}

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
