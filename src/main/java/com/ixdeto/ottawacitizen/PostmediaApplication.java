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

	private static PostmediaApplication _instance;

	/**
	 * Activities resumed and not yet paused; the fetch runner and the location handler are resumed
	 * with the first and paused with the last.
	 */
	private int _resumeCount;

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
		UrlCache.createInstance(this);
		AnalyticsManager.getSharedManager().startAnalytics(this);
		AggregateAnalytics.initializeShared(new Comscore(getApplicationContext()));
	}

	public int getVersionCode() {
		try {
			return Packages.getPackage(this).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Called from every activity's onResume.
	 */
	public void resume() {
		if (_resumeCount == 0) {
			PostMediaHttpTaskRunner.getDefault().resume();
			LocationHandler.getInstance().resume();
		}
		++_resumeCount;
	}

	/**
	 * Called from every activity's onPause; a pause without a matching resume is ignored.
	 */
	public void pause() {
		if (_resumeCount > 0) {
			--_resumeCount;
			if (_resumeCount == 0) {
				PostMediaHttpTaskRunner.getDefault().pause();
				LocationHandler.getInstance().pause();
			}
		}
	}
}
