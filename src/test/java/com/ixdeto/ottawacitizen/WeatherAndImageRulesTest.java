/*
 * Feeds hand-built weather JSON through WeatherFeedToObjectStreamConverter into
 * WeatherActivity.populateWeatherViews. It checks the rendered temperatures and details, and when
 * the short-term forecast and its last divider show. It also tests Tools.getWeatherIconName and
 * ImageUtil.qualifyUrl as plain functions. weatherOf builds the feed from a region and a number of
 * forecast periods, each a copy of PERIOD, so a test varies only those two inputs.
 */
package com.ixdeto.ottawacitizen;

import static contentserver.ContentServer.BASE_URL;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.cache.WeatherFeedToObjectStreamConverter;
import com.ixdeto.ottawacitizen.models.WeatherData;
import com.ixdeto.ottawacitizen.utils.ImageUtil;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules the weather and gallery screens rest on: weather values, the forecast row, icon names, image size queries. */
public class WeatherAndImageRulesTest extends AppTestSupport {

	/**
	 * Each period's TempC reads "3degrees C". The screen shows it as "3°C", with the suffix turned
	 * into a degree sign.
	 */
	private static final String PERIOD = "{\"Caption\":\"Night\",\"TempC\":\"3degrees C\",\"Details\":\"Haze\",\"Icon\":\"" + BASE_URL + "img/haze.png\"}";

	@Test
	public void weatherScreenShowsDegreesAndHidesForecastWhereThereIsNone() throws Exception {
		WeatherActivity weather = start(WeatherActivity.class, new Intent());
		waitUntil(() -> text(weather, R.id.location).equals("Ottawa, Canada"));

		// Region "on" with four periods shows the forecast, and column 4 is filled from the fourth
		// period.
		weather.populateWeatherViews(weatherOf("on", 4));
		assertEquals("31°C", text(weather, R.id.currentTemperature_large));
		assertEquals("HAZE", text(weather, R.id.currentDetails));
		assertEquals(View.VISIBLE, weather.findViewById(R.id.short_term_forecast).getVisibility());
		assertEquals("3°C", text(weather.findViewById(R.id.shortForecastCol4), R.id.temperature));

		// Regions "in" and "us" hide both the forecast and the last divider, even with four
		// periods. The region is the assertion message, so a failure names it.
		for (String region : new String[] { "in", "us" }) {
			weather.populateWeatherViews(weatherOf(region, 4));
			assertEquals(region, View.GONE, weather.findViewById(R.id.short_term_forecast).getVisibility());
			assertEquals(region, View.GONE, weather.findViewById(R.id.hr_divider_last).getVisibility());
		}
		// Three periods hide the forecast even for "on". Going back to four shows it again, so
		// visibility is set on every call, not only once.
		weather.populateWeatherViews(weatherOf("on", 3));
		assertEquals(View.GONE, weather.findViewById(R.id.short_term_forecast).getVisibility());
		weather.populateWeatherViews(weatherOf("on", 4));
		assertEquals(View.VISIBLE, weather.findViewById(R.id.short_term_forecast).getVisibility());
		assertEquals(View.VISIBLE, weather.findViewById(R.id.hr_divider_last).getVisibility());
	}

	@Test
	public void weatherIconNameIsTheFileNameUpToItsFirstDash() {
		// The name is the last path segment up to its first dash or dot. "partly-cloudy-night.png"
		// gives "partly", and a bare "snow" stays as it is.
		assertEquals("sunny", Tools.getWeatherIconName(BASE_URL + "img/sunny.png"));
		assertEquals("partly", Tools.getWeatherIconName("http://host/icons/partly-cloudy-night.png"));
		assertEquals("snow", Tools.getWeatherIconName("snow"));
	}

	@Test
	public void imageUrlCarriesTheSizeQuery() {
		String url = BASE_URL + "img/a b.png";
		// The space in the file name becomes %20 in every result.
		String encoded = BASE_URL + "img/a%20b.png";
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 75));
		// A height of 0 leaves height out of the query. mode=scale and fill=000000 follow in every
		// case.
		assertEquals(encoded + "?width=620&mode=scale&fill=000000", new ImageUtil(view).qualifyUrl(url, 620, 0));
		assertEquals(encoded + "?width=200&height=150&mode=scale&fill=000000", new ImageUtil(view).qualifyUrl(url, 200, 150));
		// With no size given, the view's layout params of 100 by 75 supply it.
		assertEquals(encoded + "?width=100&height=75&mode=scale&fill=000000", new ImageUtil(view).qualifyUrl(url));
	}

	private static WeatherData weatherOf(String region, int periods) {
		// The current values "31degrees C" and "Haze" show as "31°C" and "HAZE".
		StringBuilder json = new StringBuilder("{\"City\":\"Delhi\",\"CurrentTempC\":\"31degrees C\",\"CurrentDetails\":\"Haze\","
				+ "\"CurrentIcon\":\"" + BASE_URL + "img/haze.png\",\"WeatherForecastShortTermTimePeriods\":[" + PERIOD);
		for (int i = 1; i < periods; i++) {
			json.append(',').append(PERIOD);
		}
		json.append("]}");
		return new WeatherFeedToObjectStreamConverter(region, "x")
				.convert(new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Reads a TextView's text by id from the activity. The overload below does the same within a
	 * parent view.
	 */
	private static String text(WeatherActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
