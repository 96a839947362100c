package com.ixdeto.ottawacitizen.advertisement;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Optional;
import com.ixdeto.ottawacitizen.PostmediaApplication;
import com.welvotec.library.logging.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class periodically polls the device for it's position. The location may
 * be used for ad-targeting Use pause() and resume() to start and stop it for
 * best battery life.
 *
 * This class is a singleton.
 */
public class LocationHandler {
	/**
	 * Created at class load, so the application must exist before first use.
	 */
	private static final LocationHandler instance = new LocationHandler();
	/**
	 * Locations older than this (3600000 ms) are refreshed from the provider.
	 */
	private static long LOCATION_VALIDITY_TIME_MS = 3600000; // 1 hour

	private Optional<LocationManager> locationManager;
	private Optional<Location> lastLocation = Optional.absent();
	private LocationUpdater listener = new LocationUpdater();
	private Timer updateTimer;
	private int activeActivities;

	private LocationHandler() {
		final LocationManager lm = (LocationManager) PostmediaApplication.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		// check if the platform of this device actually has a network location
		// provider
		if (null != lm.getProvider(LocationManager.NETWORK_PROVIDER)) {
			locationManager = Optional.of(lm);
		} else {
			// not much to do here...
			locationManager = Optional.absent();
		}
	}

	public static LocationHandler getInstance() {
		return instance;
	}

	/**
	 * @return Most recent device location
	 */
	public Optional<Location> getLastLocation() {
		return lastLocation;
	}

	/**
	 * Stop location updates. This must have the same number of calls as
	 * resume().
	 */
	public void pause() {
		if (locationManager.isPresent()) {
			// Floors at zero so extra pause calls cannot make the count negative.
			activeActivities = Math.max(activeActivities - 1, 0);
			if (0 == activeActivities) {
				cancelPendingUpdates();
			}
		}
	}

	/**
	 * Start location updates. This must have the same number of calls as
	 * pause().
	 */
	public void resume() {
		if (locationManager.isPresent()) {
			// Only the first active caller starts updates; later ones just count.
			if (0 == activeActivities) {
				final Location location = locationManager.get().getLastKnownLocation(
						LocationManager.NETWORK_PROVIDER);
				if (null != location) {
					updateLocation(location);
				}

				startLocationUpdates();
			}
			++activeActivities;
		}
	}

	/**
	 * Update the last reported location, if it's newer than the previous one.
	 *
	 * @param loc
	 *            The location to update with.
	 * @return whether the location was used
	 */
	private boolean updateLocation(Location loc) {
		boolean newLocationUsed = false;
		// Keeps the newest fix; equal or older times are ignored.
		if (!lastLocation.isPresent() || lastLocation.get().getTime() < loc.getTime()) {
			Log.d(String.format((Locale) null, "Updated location to %s,%s at %s", loc.getLatitude(), loc.getLongitude(),
					loc.getTime()));
			newLocationUsed = true;
			lastLocation = Optional.of(loc);
		}
		return newLocationUsed;
	}

	/**
	 * Start the periodic location updates, if needed.
	 */
	private void startLocationUpdates() {
		// Clears listener and timer first so only one update source is active.
		cancelPendingUpdates();
		if (lastLocation.isPresent()
				&& System.currentTimeMillis() - lastLocation.get().getTime() <= LOCATION_VALIDITY_TIME_MS) {
			// E.g. a fix 20 minutes old waits 40 minutes before asking again.
			final long timeToNextUpdate = LOCATION_VALIDITY_TIME_MS
					- (System.currentTimeMillis() - lastLocation.get().getTime());
			final Handler handler = new Handler();

			// delay the next update until the last location is at risk of
			// expiring
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The timer thread posts back to the handler's thread, the one that created
					// it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							startLocationUpdates();
						}
					});
				}
			};

			Log.d(String.format((Locale) null, "Wait %sms for next location update", timeToNextUpdate));

			// A daemon timer does not keep the process alive.
			updateTimer = new Timer(true);
			updateTimer.schedule(task, timeToNextUpdate);
		} else {
			Log.d(String.format((Locale) null, "Starting location updates"));
			// With a stale or absent fix, listen continuously until a newer one arrives.
			locationManager.get().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		}
	}

	private void cancelPendingUpdates() {
		locationManager.get().removeUpdates(listener);
		if (null != updateTimer) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	private class LocationUpdater implements LocationListener {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d(String.format((Locale) null, "Received location %s,%s at %s", location.getLatitude(),
					location.getLongitude(), location.getTime()));
			if (updateLocation(location)) {
				// A newer fix switches back from listening to the timed wait.
				startLocationUpdates();
			}
		}

	}
}
