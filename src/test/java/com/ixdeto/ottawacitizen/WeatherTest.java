/*
 * Opens the weather screen from the section's title bar and reads what the content server's feed
 * puts on it. It then switches city through two list dialogs in turn, region first and city
 * second, and checks the toast and the refreshed values. choose drives each dialog: it waits until
 * every adapter item has a child view, clicks the one whose text matches, and expects the dialog
 * to close.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weather: the title bar's weather opens the weather screen; another region and city switch it. */
public class WeatherTest extends AppTestSupport {

	@Test
	public void titleBarWeatherOpensScreenAndSwitchesCity() throws Exception {
		SectionActivity section = openNewsSection();
		View titleBarWeather = section.findViewById(R.id.titleBar).findViewById(R.id.weatherClickableContainer);
		titleBarWeather.performClick();

		Activity weather = follow(section);
		assertTrue(weather instanceof WeatherActivity);
		// The location is not set at once, so the first value is awaited before the rest are read.
		waitUntil(() -> text(weather, R.id.location).equals("Ottawa, Canada"));
		assertEquals("-5°", text(weather, R.id.currentTemperature_large));
		assertEquals("SUNNY", text(weather, R.id.currentDetails));
		// Each column shows caption, temperature and details, one per line with a trailing
		// newline, for example "Morning\n-4°\nSunny\n".
		String[][] columns = { { "Morning", "-4°", "Sunny" }, { "Afternoon", "-2°", "Cloudy" },
				{ "Evening", "-6°", "Flurries" }, { "Overnight", "-10°", "Clear" } };
		assertTrue(weather.findViewById(R.id.short_term_forecast).isShown());
		int[] ids = { R.id.shortForecastCol1, R.id.shortForecastCol2, R.id.shortForecastCol3, R.id.shortForecastCol4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(String.join("\n", columns[i]) + "\n", shownText(weather.findViewById(ids[i])));
		}

		((ViewGroup) weather.findViewById(R.id.buttonBarButtons)).getChildAt(0).performClick();
		choose("Quebec");
		choose("montreal");
		// The expected toast is built from the same string resource, with city then region, so the
		// check does not rest on its wording.
		String switched = weather.getString(R.string.switchedToMessage, "montreal", "Quebec");
		waitUntil(() -> switched.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Montreal, Canada", text(weather, R.id.location));
		assertEquals("-8°", text(weather, R.id.currentTemperature_large));
		assertEquals("SNOW", text(weather, R.id.currentDetails));
		assertEquals("Morning\n-7°\nSnow\n", shownText(weather.findViewById(R.id.shortForecastCol1)));
	}

	/** Taps the row showing that text in the list dialog in front. */
	private static void choose(String row) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.item_list);
		// All rows must exist as children before scanning. The loop uses the child index as the
		// position, which holds while the list is not scrolled.
		waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(row)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				// Choosing must dismiss the dialog, so the next choose finds the following dialog
				// as the latest one.
				assertFalse(dialog.isShowing());
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
