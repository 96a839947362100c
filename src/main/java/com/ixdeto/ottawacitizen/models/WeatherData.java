package com.ixdeto.ottawacitizen.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The data model for Weather data.
 */
public class WeatherData implements Serializable {

    /**
     * Cap for both forecast lists. The long term getter trims to this many entries, and both
     * has*Forecast checks require at least this many.
     */
    private static final int MAX_FORECAST_ITEMS = 4;
    private static final long serialVersionUID = -2194059876480456315L;
    /**
     * Fields are never assigned by this class and start empty, so they must be filled from
     * outside, for example by reflection on these exact field names; renaming any field here
     * breaks that mapping.
     */
    private final List<LongTermForecast> WeatherForecastLongTermTimePeriods = new ArrayList<LongTermForecast>(MAX_FORECAST_ITEMS);
    private final List<ShortTermForecast> WeatherForecastShortTermTimePeriods = new ArrayList<ShortTermForecast>(MAX_FORECAST_ITEMS);
    private String City;
    private String Country;
    private String CurrentBarometricPressureHg;
    private String CurrentBarometricPressureKpa;
    private Date CurrentDate;
    private String CurrentDetails;
    private String CurrentDewpointC;
    private String CurrentDewpointF;
    private String CurrentHumidexC;
    private String CurrentHumidexF;
    private String CurrentHumidity;
    private String CurrentIcon;
    private String CurrentRealC;
    private String CurrentRealF;
    private String CurrentStation;
    private String CurrentTempC;
    private String CurrentTempF;
    private String CurrentWindKm;
    private String CurrentWindMi;
    private String CurrentWindchillC;
    private String CurrentWindchillF;
    private String NormalHighC;
    private String NormalHighF;
    private String NormalLowC;
    private String NormalLowF;
    private String RecordHighC;
    private String RecordHighF;
    private String RecordLowC;
    private String RecordLowF;
    private String Sunrise;
    private String Sunset;
    private String requestRegion;
    private String requestCity;

    /**
     * Long term forecast time periods, limited to the last four entries.
     *
     * @return - getWeatherForecastLongTermTimePeriods.
     */
    public List<LongTermForecast> getWeatherForecastLongTermTimePeriods() {
        // Returns a view of the last MAX_FORECAST_ITEMS entries, e.g. 6 entries gives indices 2 to
        // 5. The view is backed by the field, so writes through it change this object.
        List<WeatherData.LongTermForecast> list;

        if (WeatherForecastLongTermTimePeriods == null) {
            list = new ArrayList<WeatherData.LongTermForecast>();
        } else {
            int length = WeatherForecastLongTermTimePeriods.size();

            // With four or fewer entries the field itself is returned, not a copy.
            if (length > MAX_FORECAST_ITEMS) {
                int overflow = length - MAX_FORECAST_ITEMS;
                list = WeatherForecastLongTermTimePeriods.subList(overflow, length);
            } else {
                list = WeatherForecastLongTermTimePeriods;
            }
        }

        return list;
    }

    /**
     * Short term forecast time periods.
     *
     * @return - getWeatherForecastShortTermTimePeriods
     */
    public List<ShortTermForecast> getWeatherForecastShortTermTimePeriods() {

        // The field is final and initialised, so this branch only runs if deserialization or
        // reflection left it null; callers then get a new empty list that is not stored.
        if (WeatherForecastShortTermTimePeriods == null) {
            return new ArrayList<WeatherData.ShortTermForecast>();
        }

        return WeatherForecastShortTermTimePeriods;
    }

    /**
     * @return - the city name.
     */
    public String getCity() {
        return clean(City);
    }

    /**
     * @return - the country name.
     */
    public String getCountry() {
        return clean(Country);
    }

    /**
     * Never returns null: a missing value becomes "", and any other value has "degrees" rewritten
     * to the degree sign.
     */
    private static String clean(final String input) {
        if (input == null) {
            return "";
        }

        return degreeFy(input).toString();
    }

    /**
     * @return - the current barometer pressure reading in Hg.
     */
    public String getCurrentBarometricPressureHg() {
        return clean(CurrentBarometricPressureHg);
    }

    /**
     * @return - the current barometer pressure reading in Kpa.
     */
    public String getCurrentBarometricPressureKpa() {
        return clean(CurrentBarometricPressureKpa);
    }

    /**
     * @return - the current date.
     */
    public Date getCurrentDate() {
        if (CurrentDate == null) {
            return getEmptyDate();
        }

        return CurrentDate;
    }

    /**
     * A null date is reported as the current time, so callers cannot tell a missing date from a
     * real one.
     */
    private Date getEmptyDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * @return - the weather details details as string.
     */
    public String getCurrentDetails() {
        return clean(CurrentDetails);
    }

    /**
     * @return - the current dew point reading in C.
     */
    public String getCurrentDewpointC() {
        return clean(CurrentDewpointC);
    }

    /**
     * @return - the current dew point reading in F.
     */
    public String getCurrentDewpointF() {
        return clean(CurrentDewpointF);
    }

    /**
     * @return - the current humidity index reading in C.
     */
    public String getCurrentHumidexC() {
        return clean(CurrentHumidexC);
    }

    /**
     * @return - the current humidity index reading in F.
     */
    public String getCurrentHumidexF() {
        return clean(CurrentHumidexF);
    }

    /**
     * @return - the current humidity reading.
     */
    public String getCurrentHumidity() {
        return clean(CurrentHumidity);
    }

    /**
     * @return - the weather icon to represent current weather.
     */
    public String getCurrentIcon() {
        return clean(CurrentIcon);
    }

    /**
     * @return - the current real temperature reading in C.
     */
    public String getCurrentRealC() {
        return clean(CurrentRealC);
    }

    /**
     * @return - the current real temperature reading in F.
     */
    public String getCurrentRealF() {
        return clean(CurrentRealF);
    }

    /**
     * @return - the home weather station.
     */
    public String getCurrentStation() {
        return clean(CurrentStation);
    }

    /**
     * @return - the current temperature reading in C.
     */
    public String getCurrentTempC() {
        return clean(CurrentTempC);
    }

    /**
     * @return - the current temperature reading in F.
     */
    public String getCurrentTempF() {
        return clean(CurrentTempF);
    }

    /**
     * @return - the current wind speed reading in Km/Hr.
     */
    public String getCurrentWindKm() {
        return clean(CurrentWindKm);
    }

    /**
     * @return - the current wind speed reading in Miles.
     */
    public String getCurrentWindMi() {
        return clean(CurrentWindMi);
    }

    /**
     * @return - the current wind chill reading in C.
     */
    public String getCurrentWindchillC() {
        return clean(CurrentWindchillC);
    }

    /**
     * @return - the current wind chill reading in F.
     */
    public String getCurrentWindchillF() {
        return clean(CurrentWindchillF);
    }

    /**
     * @return - the normal high temperature reading in C.
     */
    public String getNormalHighC() {
        return clean(NormalHighC);
    }

    /**
     * @return - the normal high temperature reading in F.
     */
    public String getNormalHighF() {
        return clean(NormalHighF);
    }

    /**
     * @return - the normal low temperature reading in C.
     */
    public String getNormalLowC() {
        return clean(NormalLowC);
    }

    /**
     * @return - the normal low temperature reading in F.
     */
    public String getNormalLowF() {
        return clean(NormalLowF);
    }

    /**
     * @return - the record high temperature reading in C.
     */
    public String getRecordHighC() {
        return clean(RecordHighC);
    }

    /**
     * @return - the record high temperature reading in F.
     */
    public String getRecordHighF() {
        return clean(RecordHighF);
    }

    /**
     * @return - the record low temperature reading in C.
     */
    public String getRecordLowC() {
        return clean(RecordLowC);
    }

    /**
     * @return - the record low temperature reading in F.
     */
    public String getRecordLowF() {
        return clean(RecordLowF);
    }

    /**
     * @return - the sunrise time string.
     */
    public String getSunrise() {
        return clean(Sunrise);
    }

    /**
     * @return - the sunset time string.
     */
    public String getSunset() {
        return clean(Sunset);
    }

    /**
     * The spaced form is replaced first so "20 degrees C" becomes "20°C" and not "20° C"; the
     * second pass catches "degrees" with no space after it.
     */
    private static CharSequence degreeFy(final String tempC) {
        final String degsymbol = String.valueOf('\u00b0');
        return tempC.replace("degrees ", degsymbol).replace("degrees", degsymbol);
    }

    /**
     * @return - hasAlmanac. true if weather data model has information to
     *         populate almanac area, else false.
     */
    public boolean hasAlmanac() {
        // Only the Celsius record and normal fields and the sun times are checked; Fahrenheit
        // values alone do not count as almanac data.
        String[] fields = new String[]{RecordLowC, RecordHighC, NormalLowC, NormalHighC, Sunrise, Sunset};

        for (String field : fields) {
            if (field != null) {
                return true;
            }
        }

        return false;

    }

    /**
     * Overall weather forecast.
     *
     * @return - hasLongTermForecast. true if weather data model has at least
     *         four items in this list, else false.
     */
    public boolean hasLongTermForecast() {
        // Needs at least four items, so a forecast with fewer entries is treated as absent even
        // though the getter would return them.
        return WeatherForecastLongTermTimePeriods != null && WeatherForecastLongTermTimePeriods.size() >= MAX_FORECAST_ITEMS;
    }

    /**
     * Short term forecast.
     *
     * @return - hasShortTermForecast. true if weather data model has at least
     *         four items in this list, else false.
     */
    public boolean hasShortTermForecast() {
        return WeatherForecastShortTermTimePeriods != null && WeatherForecastShortTermTimePeriods.size() >= MAX_FORECAST_ITEMS;
    }

    /**
     * A long term forecast time period with expected high and low
     * temperatures.
     */
    public class LongTermForecast extends Forecast {
        private static final long serialVersionUID = 4882143734287059334L;
        private String LowF;
        private String LowC;
        private String HighF;
        private String HighC;

        public LongTermForecast() {
            super();
        }

        /**
         * @return - get highest temperature in C of the time period.
         */
        public String getHighC() {
            return clean(HighC);
        }

        /**
         * @return - get highest temperature in F of the time period.
         */
        public String getHighF() {
            return clean(HighF);
        }

        /**
         * @return - get lowest temperature in C of the time period.
         */
        public String getLowC() {
            return clean(LowC);
        }

        /**
         * @return - get lowest temperature in F of the time period.
         */
        public String getLowF() {
            return clean(LowF);
        }

    }

    /**
     * A single forecast time period.
     */
    public class Forecast implements Serializable {
        private static final long serialVersionUID = 6472900422252228100L;
        private String Caption;
        /**
         * Defaults to creation time, so an unset date reads as the moment this object was built.
         */
        private Date Date = new Date(System.currentTimeMillis());
        private String Details;
        private String Icon;
        private Integer Id;
        private String Pop;

        public String getCaption() {
            return clean(Caption);
        }

        public Date getDate() {

            if (Date == null) {
                return getEmptyDate();
            }

            return Date;
        }

        public String getDetails() {
            return clean(Details);
        }

        public String getIcon() {
            return clean(Icon);
        }

        /**
         * Unlike the string getters this is not passed through clean and may return null.
         */
        public Integer getId() {
            return Id;
        }

        public String getPop() {
            return clean(Pop);
        }

        public void setId(final int id) {
            this.Id = id;
        }

        public void setCaption(final String caption) {
            this.Caption = caption;
        }

        public void setDate(final Date date) {
            this.Date = date;
        }
    }

    /**
     * A short term forecast time period with expected temperature and wind.
     */
    public class ShortTermForecast extends Forecast {

        private static final long serialVersionUID = 8971026128374776993L;
        private String WindKm;
        private String TempF;
        private String TempC;
        private String WindMi;

        public ShortTermForecast() {
            super();
        }

        /**
         * @return - weather time period temperature in C.
         */
        public String getTempC() {
            return clean(TempC);
        }

        /**
         * @return - weather time period temperature in F.
         */
        public String getTempF() {
            return clean(TempF);
        }

        /**
         * @return - expected wind in km/h.
         */
        public String getWindKm() {
            return clean(WindKm);
        }

        /**
         * @return - expected wind in mph
         */
        public String getWindMi() {
            return clean(WindMi);
        }
    }

    /**
     * Gets the region this weather information applies to
     */
    public String getRequestRegion() {
        // Returned raw, not through clean, so this may be null.
        return requestRegion;
    }

    /**
     * Sets the region this weather information applies to
     */
    public void setRequestRegion(final String requestRegion) {
        this.requestRegion = requestRegion;
    }

    /**
     * Gets the city this weather information applies to
     */
    public String getRequestCity() {
        // Returned raw, not through clean, so this may be null.
        return requestCity;
    }

    /**
     * Sets the city this weather information applies to
     */
    public void setRequestCity(final String requestCity) {
        this.requestCity = requestCity;
    }
}
