/*
 * Runs a two-step location picker, region then city, and applies the choice only after weather for
 * it arrives. show() opens the region list preselected from the stored region. Picking a region
 * opens that region's city list, preselected from the stored city, and picking a city calls
 * fetchWeather. fetchWeather compares the pair with the stored preferences. When the pair differs,
 * it loads the entry configuration and then the weather through the cache, saving both preferences
 * and notifying the listener only on success.
 */
package com.ixdeto.ottawacitizen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.WeatherData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.WeatherDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.welvotec.library.logging.Log;

import java.util.Locale;

public class LocationDialog
{
	private final Context						_context;
	private final CacheHelper					_cacheHelper;
	private OnLocationChangeListener			_onLocationChangeListener;

	public LocationDialog(Context context)
	{
		_context = context;
		_cacheHelper = new CacheHelper(_context);
		// Starts with a listener that only logs, so results are reported even if no listener is
		// set.
		_onLocationChangeListener = getDefaultChangeListener();
	}

	public void setOnLocationChangeListener(OnLocationChangeListener listener)
	{
		_onLocationChangeListener = listener;
	}

	public void show()
	{
		RegionDialogBuilder regionDialogBuilder = new RegionDialogBuilder(_context, loadRegionPreference());
		regionDialogBuilder.setDialogListener(new DialogListener<Region>()
		{
			@Override
			public void onOkay(DialogInterface dialog, final Region region)
			{
				// The stored city is passed even when the region changed; if that city is not in
				// the new region's list, no city is preselected.
				ListAlertDialogBuilder<String> cityDialogBuilder = new CityDialogBuilder(_context, region.id, loadCityPreference());
				cityDialogBuilder.setDialogListener(new DialogListener<String>()
				{
					@Override
					public void onOkay(DialogInterface dialog, final String city)
					{
						fetchWeather(region, city);
					}
				});
				cityDialogBuilder.create().show();
			}
		});

		Dialog dialog = regionDialogBuilder.create();
		dialog.show();
	}

	/**
	 * Updates the weather if the region and city are different from what is saved as preferences.
	 * @param region
	 * @param city
	 */
	private void fetchWeather(final Region region, final String city)
	{
		String regionPreference = loadRegionPreference();
		String cityPreference = loadCityPreference();
		// Picking exactly the stored region and city ends here, with no fetch and no listener
		// callback.
		boolean weatherLocationChanged = !TextUtils.equals(region.id, regionPreference) || !TextUtils.equals(city, cityPreference);

		if (weatherLocationChanged)
		{
			// Shared by both failure paths, so a failed entry lookup and a failed weather lookup
			// report the same message.
			final Runnable fetchErrorHandler = new Runnable()
			{
				@Override
				public void run()
				{
					_onLocationChangeListener.onError(_context.getResources().getString(R.string.weatherLocationError));
				}
			};
			// The weather call is built from the entry configuration, so the configuration is
			// fetched first and the weather request is chained inside its success callback.
			_cacheHelper.get(new EntryServiceCall(), new CacheCallback()
			{
				@Override
				public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra)
				{
					EntryEndpointData entryData = (EntryEndpointData) extra;
					_cacheHelper.get(new WeatherDataServiceCall(entryData, region.id, city), new CacheCallback()
					{
						@Override
						public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra)
						{
							WeatherData weatherData = (WeatherData) extra;

							// Save values now that they're all valid.
							saveRegionPreference(region.id);
							saveCityPreference(city);
							// The listener runs after both preferences are written, so anything it
							// reloads sees the new location.
							_onLocationChangeListener.onChangedLocation(region, city, weatherData);
						}

						@Override
						public void onCacheError(int resultCode, Bundle resultData)
						{
							fetchErrorHandler.run();

						}
					}, PrioritizedTask.PriorityClass.VISIBLE);
				}

				@Override
				public void onCacheError(int resultCode, Bundle resultData)
				{
					fetchErrorHandler.run();
				}
			}, PrioritizedTask.PriorityClass.VISIBLE);
		}
	}

	private String loadRegionPreference()
	{
		return Tools.getStringUserPreference(_context, Constants.UP_REGION);
	}

	private void saveRegionPreference(String regionId)
	{
		Tools.setStringUserPreference(_context, Constants.UP_REGION, regionId);
	}

	private String loadCityPreference()
	{
		return Tools.getStringUserPreference(_context, Constants.UP_CITY);
	}

	
	private void saveCityPreference(CharSequence city)
	{
		SharedPreferences userPrefs = this._context.getSharedPreferences(Constants.USER_PREFS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPrefs.edit();
		
		editor.putString(Constants.UP_CITY, city.toString());
		// commit() writes synchronously, so the city is stored before the listener call that
		// follows.
		editor.commit();
	}

	private OnLocationChangeListener getDefaultChangeListener()
	{
		return new OnLocationChangeListener()
		{
			@Override
			public void onError(CharSequence errorMessage)
			{
				Log.e(String.format((Locale) null, "%s", errorMessage.toString()));
			}

			@Override
			public void onChangedLocation(Region region, CharSequence city, WeatherData data)
			{
				Log.d(String.format((Locale) null, "Changed weather location to: %s %s", region.name, city));
			}

		};
	}

}
