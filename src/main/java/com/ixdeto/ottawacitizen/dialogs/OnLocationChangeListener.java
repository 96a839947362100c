/*
 * Gets the result of a location pick: region, city and weather, or an error.
 */
package com.ixdeto.ottawacitizen.dialogs;

import com.ixdeto.ottawacitizen.models.WeatherData;

public interface OnLocationChangeListener
{
	public void onChangedLocation(Region region, CharSequence city, WeatherData weatherData);
	public void onError(CharSequence errorMessage);
}
