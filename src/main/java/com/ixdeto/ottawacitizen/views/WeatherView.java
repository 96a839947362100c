/*
 * Drives the title bar weather widget by listening for clicks on a container view and opening the
 * weather screen. It also fills the container's temperature text and icon from weather data loaded
 * through the cache. Loading is two chained cache requests at background priority: the entry
 * endpoint data first, then the weather data built from it.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.WeatherActivity;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.WeatherData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.WeatherDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.welvotec.library.logging.Log;

public class WeatherView implements View.OnClickListener{

    private final TextView _currentTemp;
    private final View _weatherClickableContainer;
    private final Context _context;
    private final CacheHelper _cacheHelper;

    public WeatherView(View view)
    {
        _weatherClickableContainer = view;
        _weatherClickableContainer.setOnClickListener(this);
        _context = view.getContext();
        _cacheHelper = new CacheHelper(_context);
        _currentTemp = (TextView) view.findViewById(R.id.currentTemperature);
        if (_currentTemp != null) {
            // A single space is shown as a placeholder until weather data arrives.
            _currentTemp.setText(" ");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == _weatherClickableContainer) {
            // Skips launching when the host is already the weather screen, which would otherwise
            // stack a second copy of it.
            if (!(_context instanceof  WeatherActivity)) {
                Log.d("TitleBar Weather Icon Clicked clicked ");
                AnalyticsManager.getSharedManager().logAction("Weather Opened");
                Intent launch = new Intent(_context, WeatherActivity.class);
                _context.startActivity(launch);
            }
        }
    }

    private void populateWeatherWidget(WeatherData weatherData) {
        _currentTemp.setText(weatherData.getCurrentTempC());

        DownloadableImageView icon = (DownloadableImageView) _weatherClickableContainer.findViewById(R.id.currentWeatherIcon);
        int resourceId = getIconResourceId(weatherData.getCurrentIcon());
        // getIdentifier returns 0 when no drawable has the built name, so the icon is then
        // downloaded from the raw icon value, URL-encoded.
        if (resourceId == 0) {
            icon.setImageUrl(Tools.urlEncode(weatherData.getCurrentIcon()));
        } else {
            icon.setImageResource(resourceId);
        }
    }

    private int getIconResourceId(String iconName) {
        // The bundled drawable name is the titlebar_ prefix plus the name Tools derives from the
        // icon value.
        String iconIdentifier = "titlebar_" + Tools.getWeatherIconName(iconName);
        return _context.getResources().getIdentifier(iconIdentifier, "drawable", "com.ixdeto.ottawacitizen");
    }

    public void updateWeather() {
        //the weather service call is built from the entry endpoint data
        _cacheHelper.get(new EntryServiceCall(), new BaseCacheCallback() {
            @Override
            public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
                // The entry data is needed before the weather request can be built, hence the
                // nested request.
                final EntryEndpointData entryData = (EntryEndpointData) extra;
                _cacheHelper.get(new WeatherDataServiceCall(entryData), new BaseCacheCallback() {
                    @Override
                    public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
                        WeatherData weatherData = (WeatherData) extra;
                        // The result is cast without a check, so the cache must deliver a
                        // WeatherData here.
                        populateWeatherWidget(weatherData);
                    }
                }, PrioritizedTask.PriorityClass.BACKGROUND);
            }
        }, PrioritizedTask.PriorityClass.BACKGROUND);
    }
}
