package com.ixdeto.ottawacitizen;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.advertisement.LocationHandler;
import com.ixdeto.ottawacitizen.analytics.AggregateAnalytics;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.Comscore;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.service.PostMediaHttpTaskRunner;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;
import com.welvotec.library.logging.Logger;
import com.welvotec.library.packages.Packages;

/**
 * The application: a static handle for the singletons that need a Context, and the place where the
 * shared caches, analytics and logging are started before any activity runs.
 */
public class PostmediaApplication extends Application {

	/**
	 * Null until onCreate runs; nothing may call getApplication() earlier.
	 */
	private static PostmediaApplication _instance;

	public static PostmediaApplication getApplication() {
		return _instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else: PostMediaHttpTaskRunner and LocationHandler call getApplication()
		// when their classes load.
		_instance = this;

		// Logging first, since the initializers below already log.
		Logger.initialize(getApplicationContext(), PostMediaConfig.BRAND);
		// These run after logging is set up and before any activity starts.
		UrlCache.createInstance(this);
		AnalyticsManager.getSharedManager().startAnalytics(this);
		AggregateAnalytics.initializeShared(new Comscore(getApplicationContext()));
	}

	public int getVersionCode() {
		try {
			return Packages.getPackage(this).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// The app's own package is asked for, so this is not expected; Guava rethrows it
			// unchecked.
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Called from every activity's onResume; the fetch runner and the location handler count the
	 * calls, so they run while any activity is resumed.
	 */
	public void resume() {
		// Every resume must be paired with a pause from the same activity, or the counts never
		// return to zero.
		PostMediaHttpTaskRunner.getDefault().resume();
		LocationHandler.getInstance().resume();
	}

	/**
	 * Called from every activity's onPause.
	 */
	public void pause() {
		PostMediaHttpTaskRunner.getDefault().pause();
		LocationHandler.getInstance().pause();
	}
}
