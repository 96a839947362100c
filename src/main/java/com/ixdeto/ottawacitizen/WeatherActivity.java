/*
 * Shows a weather screen for the current location and lets the user switch to another location.
 * When the screen is created it sets up the button bar and logo, then starts two independent cache
 * lookups. One chains the entry endpoint into a weather-data request and fills the views. The
 * other uses the same entry endpoint to build a catfish banner ad, but only while the activity is
 * resumed. The location button opens a dialog whose listener refills the same views with the
 * weather it returns, using the same populateWeatherViews path as the initial fetch.
 */
package com.ixdeto.ottawacitizen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.ixdeto.ottawacitizen.advertisement.AdLocation;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.CatfishAdView;
import com.ixdeto.ottawacitizen.advertisement.PageType;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.dialogs.LocationDialog;
import com.ixdeto.ottawacitizen.dialogs.OnLocationChangeListener;
import com.ixdeto.ottawacitizen.dialogs.Region;
import com.ixdeto.ottawacitizen.models.WeatherData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.WeatherDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.ixdeto.ottawacitizen.views.DownloadableImageView;
import com.welvotec.library.logging.Log;

import java.util.Locale;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WeatherActivity";
	private static final int MAX_CAPTION_LENGTH = 3;
	/**
	 * Opened with an ACTION_VIEW intent when the logo button is tapped, so it leaves the app
	 * rather than loading in a view here.
	 */
	private static final String WEATHER_NETWORK_URL = "http://www.theweathernetwork.com/?ref=Postmedia";
	/**
	 * Resource type name passed to getIdentifier in setIcon when looking up bundled weather icons.
	 */
	private static final String DRAWABLE = "drawable";

	private ButtonBar _buttonBar;
	/**
	 * Set true in onResume and false in onPause; showAd's callback reads it, so an ad result that
	 * arrives while paused is dropped and never retried.
	 */
	private boolean _resumed = false;
	/**
	 * Created in onCreate before fetchWeather and showAd run, since both call get on it; moving
	 * those calls above its creation would dereference null.
	 */
	private CacheHelper _cacheHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weather);

		updateTitleBar();

		_buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
		// Adds the location-change button, whose click listener is this activity, so taps arrive
		// in onClick.
		initializeButtonBar(_buttonBar);
		_buttonBar.setTitle("WEATHER");

		setupWeatherNetworkLogo();

		_cacheHelper = new CacheHelper(this);
		// The weather and the ad each request the entry endpoint separately; the weather requests
		// use VISIBLE priority and the ad uses AD priority.
		fetchWeather();
		showAd();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.getSharedManager().startActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		_resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
        AnalyticsManager.getSharedManager().stopActivity(this);
	}

	private void sendAnalytics() {
		// no op
	}

	@Override
	public void onClick(View view) {
		// A new dialog is built on every tap, and its listener feeds the dialog's WeatherData
		// straight into populateWeatherViews without calling fetchWeather again.
		LocationDialog dialog = new LocationDialog(this);
		dialog.setOnLocationChangeListener(new OnLocationChangeListener() {
			@Override
			public void onChangedLocation(Region region, CharSequence city, WeatherData weather) {
				final CharSequence message =
						String.format(getResources().getString(R.string.switchedToMessage), city, region.name);
				toast(message);
				populateWeatherViews(weather);
			}

			@Override
			public void onError(CharSequence message) {
				toast(message);
				Log.e(String.format((Locale) null, "%s", message));
			}
		});
		dialog.show();
	}

	private void setupWeatherNetworkLogo() {
		ImageButton imgbutton = (ImageButton) findViewById(R.id.weatherNetworkLogo);
		imgbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEATHER_NETWORK_URL));
				startActivity(intent);
			}
		});
	}

	/**
	 * The weather request needs the EntryEndpointData produced by the first lookup, so it can only
	 * start inside that lookup's success callback. A failure at either step shows the message as a
	 * toast and stops there; nothing retries.
	 */
	private void fetchWeather() {
		_cacheHelper.get(new EntryServiceCall(), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// The entry call delivers its parsed endpoint data as the extra argument, and the
				// cast depends on that.
				EntryEndpointData entryData = (EntryEndpointData) extra;

				WeatherActivity.this._cacheHelper.get(new WeatherDataServiceCall(entryData), new CacheCallback() {
					@Override
					public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
						WeatherData weatherData = (WeatherData) extra;
						populateWeatherViews(weatherData);
						sendAnalytics();
					}

					@Override
					public void onCacheError(int resultCode, Bundle resultData) {
						final CharSequence message = resultData.getString(ServiceCall.MESSAGE_KEY);
						toast(message);
						Log.e(String.format((Locale) null, "%s", message));						
					}
				}, PrioritizedTask.PriorityClass.VISIBLE);
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				final CharSequence message = resultData.getString(ServiceCall.MESSAGE_KEY);
				toast(message);
				// After the toast, the base callback's own error handling still runs.
				super.onCacheError(resultCode, resultData);
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	/**
	 * Called both after the initial fetch and from the location dialog, so it must fully overwrite
	 * every weather view. The location text is city plus ", " plus country; for example "Ottawa"
	 * and "Canada" give "Ottawa, Canada". The same current icon is set twice, with the
	 * "weatherpage_" prefix for the large icon and "titlebar_" for the title-bar icon.
	 */
	public void populateWeatherViews(WeatherData weather) {
		// put weather data in views
		setText(R.id.location, weather.getCity() + ", " + weather.getCountry());
		setText(R.id.currentTemperature, weather.getCurrentTempC());

		View conditions = findViewById(R.id.currentConditions);
		setIcon(conditions.findViewById(R.id.currentWeatherIcon_large), weather.getCurrentIcon(), "weatherpage_");
		setIcon(findViewById(R.id.currentWeatherIcon), weather.getCurrentIcon(), "titlebar_");

		setText(conditions.findViewById(R.id.currentTemperature_large), weather.getCurrentTempC());
		// toUpperCase throws NullPointerException if the details string is null, so the model must
		// always supply one.
		setText(conditions.findViewById(R.id.currentDetails), weather.getCurrentDetails().toUpperCase());
		
		shortTermForecast(weather);
	}
	
	
	/**
	 * Populate the short-term forecast views, or hide them when the forecast is not shown.
	 * @param weatherData 
	 */
	private void shortTermForecast(WeatherData weatherData)
	{
		// hide short-term forecast view row or show it
		int[] viewsToHideOrShow = {R.id.short_term_forecast, R.id.hr_divider_last};

		// don't display short term forecast for US or India
		String requestRegion = weatherData.getRequestRegion();
		// True for "in" and "us", the regions where the forecast is hidden.
		boolean hideShortForecast;

		// The comparison is case-sensitive and requires a non-null region, so "US" in capitals
		// would not hide the forecast.
		if((requestRegion.equals("in") || requestRegion.equals("us")))
			hideShortForecast = true;
		else
			hideShortForecast = false;

		// The row and its last divider are shown only when a forecast exists and the region is not
		// hidden; otherwise both are set to GONE.
		if (weatherData.hasShortTermForecast() && !hideShortForecast) {
			setVisibility(View.VISIBLE, viewsToHideOrShow);
			
			//number of short term custom forecast
			int shortForecastSize = weatherData.getWeatherForecastShortTermTimePeriods().size();
			// Period i fills the column whose id name ends in i+1; for example, the third period
			// (i = 2) goes into shortForecastCol3. The layout must define a column for every
			// period, because a missing name makes the lookup return a null layout.
			for(int i =0; i< shortForecastSize; i++){
				// The full "package:id/name" form carries the type and package, so both of those
				// arguments are passed as null.
				int id =  getApplicationContext().getResources().getIdentifier("com.ixdeto.ottawacitizen:id/shortForecastCol" + (i+1), null, null);
				LinearLayout shortForecastLayout = (LinearLayout) findViewById(id);
			
				WeatherData.ShortTermForecast forecast = weatherData.getWeatherForecastShortTermTimePeriods().get(i);
				setText(shortForecastLayout.findViewById(R.id.title), forecast.getCaption());
				setText(shortForecastLayout.findViewById(R.id.temperature), forecast.getTempC());
				setText(shortForecastLayout.findViewById(R.id.details), forecast.getDetails());

				setIcon(shortForecastLayout.findViewById(R.id.weatherIcon), forecast.getIcon(), "weatherpage_");
			}

		} else {
			setVisibility(View.GONE, viewsToHideOrShow);
		}
	}	

	/**
	 * A bundled drawable is preferred, named by the prefix plus the icon name that Tools derives
	 * from the URL; for example, prefix "titlebar_" and derived name N look up drawable
	 * titlebar_N. Views that are not DownloadableImageView, or an empty URL, only log a warning
	 * and leave the view unchanged.
	 */
	private void setIcon(View view, String iconUrl, CharSequence identifierPrefix) {
		if (view instanceof DownloadableImageView && !TextUtils.isEmpty(iconUrl)) {
			DownloadableImageView imageView = (DownloadableImageView) view;

			String identifier =
					(identifierPrefix == null ? "" : identifierPrefix) + Tools.getWeatherIconName(iconUrl);
			int resourceId = getResources().getIdentifier(identifier, DRAWABLE, "com.ixdeto.ottawacitizen");
			// getIdentifier returns 0 when no drawable matches, so this falls back to downloading
			// the encoded icon URL.
			if (resourceId == 0) {
				imageView.setImageUrl(Tools.urlEncode(iconUrl));
			} else {
				imageView.setImageResource(resourceId);
			}

		} else {
			Log.w("failed to set weather icon.");
		}
	}

	private void setLineItem(View view, CharSequence label, CharSequence value) {
		if (view != null) {
			if (TextUtils.isEmpty(value)) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				setText(view, String.format("%s %s", label, value));
			}
		}
	}

	private void setText(int viewId, CharSequence text) {
		setText(findViewById(viewId), text);
	}

	/**
	 * Casting null is allowed, so a missing view is skipped silently, but a view that is not a
	 * TextView throws ClassCastException.
	 */
	private void setText(View view, CharSequence text) {
		TextView textView = (TextView) view;
		if (textView != null) {
			textView.setText(text);
		}
	}

	// **** WEATHER LOCATION CHANGE ****

	private void initializeButtonBar(ButtonBar buttonBar) {
		// A weight of 1.0 lets the button share the bar's width; the same params object is set on
		// the view and passed to addImageButton.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		int transparent = getResources().getColor(android.R.color.transparent);

		// LOCATION SELECTION BUTTON
		ImageView btnChangeLocation = new ImageView(WeatherActivity.this);
		btnChangeLocation.setImageResource(R.drawable.z_selector_location_change_button);
		btnChangeLocation.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnChangeLocation.setBackgroundColor(transparent);
		btnChangeLocation.setLayoutParams(layout);
		btnChangeLocation.setOnClickListener(this);
		btnChangeLocation.invalidate();
		buttonBar.addImageButton(btnChangeLocation, layout);
	}

	private void showAd() {
		_cacheHelper.get(new EntryServiceCall(), new CacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// The ad view is built and loaded only if the activity is resumed when the entry
				// data arrives.
				if (_resumed) {
					EntryEndpointData entryData = (EntryEndpointData) extra;
					CatfishAdView adView = (CatfishAdView) findViewById(R.id.adViewContainer);

					// The network and site ids go into AdProperties, which supplies the ad unit id
					// for createAdView and also travels in the request passed to loadAd.
					long adsNetworkId = entryData.getAdsNetworkId(WeatherActivity.this);
					String adsSiteId = entryData.getAdsSiteId(WeatherActivity.this);
					AdProperties properties = new AdProperties(adsNetworkId, adsSiteId, "weather", "weather", PageType.INDEX, AdLocation.TOP);
					PostmediaAdRequest request = new PostmediaAdRequest(properties, AdSize.BANNER);
					View adSiblingView = WeatherActivity.this.findViewById(R.id.weatherView);
					// The ad view is created with banner size, the unit id and the catfish
					// duration from the entry data before the request is loaded into it.
					adView.createAdView(WeatherActivity.this, AdSize.BANNER, properties.getAdUnitId(), entryData
							.getCatfishDurationMillis());
					adView.setSiblingView(adSiblingView);
					adView.loadAd(request);
				}
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				// Only logs; without the entry data no ad is created for this screen.
				Log.e(String.format("couldn't load start endpoint for ad unit ID. %d - %s", resultCode,
                        resultData.getString(ServiceCall.MESSAGE_KEY)));
			}

		}, PrioritizedTask.PriorityClass.AD);
	}

	private void toast(CharSequence message) {
		final Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Ids missing from the current layout are skipped, so callers can pass views that a layout may
	 * not contain.
	 */
	private void setVisibility(int visibility, int... viewIds) {
		for (int viewId : viewIds) {
			View view = findViewById(viewId);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}
}
