/*
 * Builds placeholder weather data: the constructor appends dated long-term and short-term
 * forecasts that carry only fixed captions, one pair per day, starting today.
 */
package com.ixdeto.ottawacitizen.models;

import java.util.Calendar;

public class NullWeatherData extends WeatherData {

    private static final String[] SHORT_TERM_CAPTIONS = {"This morning", "This afternoon", "This evening", "Tonight"};
    private static final String[] DAYS_OF_THE_WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private static final long serialVersionUID = 1973580401741446510L;

    public NullWeatherData() {
        // Create empty forecasts
        Calendar now = Calendar.getInstance();
        // The size is read once before the loop, so the forecasts appended below don't extend it;
        // it counts what the long-term list already holds.
        int len = getWeatherForecastLongTermTimePeriods().size();

        for (int i = 0; i < len; i++) {
            Calendar forecastDate = (Calendar) now.clone();
            // Each step clones the current time and adds i days, so i = 0 is today and i = 2 is
            // two days ahead, at the same time of day.
            forecastDate.add(Calendar.DAY_OF_YEAR, i);

            LongTermForecast longTermForecast = new LongTermForecast();
            longTermForecast.setId(i);
            longTermForecast.setDate(forecastDate.getTime());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one; a Tuesday date gives
            // index 2.
            longTermForecast.setCaption(DAYS_OF_THE_WEEK[forecastDate.get(Calendar.DAY_OF_WEEK) - 1]);
            getWeatherForecastLongTermTimePeriods().add(longTermForecast);

            ShortTermForecast shortTermForecast = new ShortTermForecast();
            shortTermForecast.setId(i);
            shortTermForecast.setDate(forecastDate.getTime());
            // Captions are indexed by i, which holds len to at most four.
            shortTermForecast.setCaption(SHORT_TERM_CAPTIONS[i]);
            getWeatherForecastShortTermTimePeriods().add(shortTermForecast);
        }
    }
}
