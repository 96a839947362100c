/*
 * Shows the splash layout and loads start-up data as a chain of cache requests. The entry config
 * comes first; once it arrives, meta data and weather are requested. The meta data then picks the
 * saved or default section and requests that section's data. `_entryData` feeds every later
 * request, so nothing but the entry call may run before it is set. `_sectionIntent` is built up
 * along the way and launched once the meta-data and section-data flags are both set. Entry,
 * meta-data and section failures show a popup whose OK button closes the splash.
 */
package com.ixdeto.ottawacitizen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.SectionIndex;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.MetaDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.WeatherDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.PopupManager;
import com.ixdeto.ottawacitizen.utils.SectionDispatcher;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.welvotec.library.logging.Log;

/**
 * Splash screen activity which loads essential remote config and stori(es)/article(s).
 *
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Set only by the entry callback, then handed to the meta-data, weather and section service
	 * calls.
	 */
	private EntryEndpointData _entryData;
	private CacheHelper       _cacheHelper;
	/**
	 * Built in `onCreate` before any request starts, because `loadMetaDataFromCache` and
	 * `tryToStartNextActivity` add extras to it.
	 */
	private Intent            _sectionIntent;
	/**
	 * These two flags are the gate in `tryToStartNextActivity`; weather success sets neither of
	 * them.
	 */
	private boolean           _haveMetaData;
	private boolean           _haveSectionData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Must precede `fetchEntryEndpoint`, or the meta-data callback would write extras into a
		// null intent.
		initializeNextActivity();

		// The helper must exist before `fetchEntryEndpoint`, which uses it at once.
		_cacheHelper = new CacheHelper(this);
		fetchEntryEndpoint();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.getSharedManager().startActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.getSharedManager().stopActivity(this);
	}

	private void initializeNextActivity() {

		_sectionIntent = new Intent(this, SectionActivity.class);
		// With `CLEAR_TOP`, an already running `SectionActivity` in the task is brought forward
		// and the activities above it are closed.
		_sectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void fetchEntryEndpoint() {

		//
		// Fetch the remote config
		//
		_cacheHelper.get(new EntryServiceCall(), new CacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				_entryData = (EntryEndpointData) extra;

				// The meta-data and weather requests are issued back to back; neither waits for
				// the other.
				fetchMetaData();
				fetchWeatherData();
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				Log.e(String.format("couldn't load start endpoint. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
				showConnectionErrorMessage();
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	private void fetchMetaData() {

		_cacheHelper.get(new MetaDataServiceCall(_entryData), new CacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				MetaData metaData = (MetaData) extra;
				loadMetaDataFromCache(metaData);
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				Log.e(String.format("failed to get the meta data. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
				showConnectionErrorMessage();
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	/**
	 * Loads the section data/load the default section and the section we are about to dispatch to
	 *
	 * @param metaData the loaded meta data
	 */
	public void loadMetaDataFromCache(MetaData metaData) {
		// With null meta data no section fetch starts, and the connection popup shows.
		if (metaData == null) {
			Log.e("missing metadata.");
			showConnectionErrorMessage();
		} else {

			_haveMetaData = true;

			// If the preference is missing, `equalsIgnoreCase(null)` returns false for every
			// index, so no match is found and the default branch runs.
			String sectionIDfromUserPrefs = Tools.getStringUserPreference(this, Constants.UP_LAST_SECTION);
			boolean savedSectionIdFoundInMetaData = false;

			String launchSectionName = "";
			// The loop has no break, so if several indices match, the name of the last one wins.
			// The match ignores case, so a saved "news" matches an index id "NEWS".
			for (SectionIndex si : metaData.getSectionIndices()) {
				if (si.getId().equalsIgnoreCase(sectionIDfromUserPrefs)) {
					savedSectionIdFoundInMetaData = true;
					launchSectionName = si.getName();
				}
			}

			if (sectionIDfromUserPrefs != null && savedSectionIdFoundInMetaData) {

				fetchSectionData(sectionIDfromUserPrefs);

				// The saved preference string is passed on as it is, not the index's own id, so
				// its casing may differ from the meta data.
				_sectionIntent.putExtra(SectionDispatcher.SECTION_ID, sectionIDfromUserPrefs);
				_sectionIntent.putExtra(SectionDispatcher.SECTION_NAME, launchSectionName);
				_sectionIntent.putExtra(SectionDispatcher.TAKEOVER_AD, true);

			} else {
				// load default section
				final SectionIndex defaultSection = metaData.getDefaultSection();

				// The default section is used when no section was saved or the saved one is no
				// longer in the meta data.
				fetchSectionData(defaultSection.getId());

				_sectionIntent.putExtra(SectionDispatcher.SECTION_ID, defaultSection.getId());
				_sectionIntent.putExtra(SectionDispatcher.SECTION_NAME, defaultSection.getName());
				_sectionIntent.putExtra(SectionDispatcher.TAKEOVER_AD, true);
			}

		}
	}

	/**
	 * Loads a given section data
	 *
	 * @param sectionId given section ID to load
	 */
	private void fetchSectionData(String sectionId) {
		_cacheHelper.get(new SectionDataServiceCall(_entryData, sectionId), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// Set before `tryToStartNextActivity` so the gate sees it. Meta data is already
				// flagged, because this request only starts from `loadMetaDataFromCache`.
				_haveSectionData = true;
				tryToStartNextActivity();
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				super.onCacheError(resultCode, resultData);
				showConnectionErrorMessage();
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	private void fetchWeatherData() {
		_cacheHelper.get(new WeatherDataServiceCall(_entryData), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// Only nudges the gate; the launch still waits for section data.
				tryToStartNextActivity();
			}

			@Override
			public void onCacheError(int resultCode, Bundle resultData) {
				super.onCacheError(resultCode, resultData);
				// weather errors are not shown to the user
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	/**
	 * Shows error message to user when loading fails
	 */
	private void showConnectionErrorMessage() {
		// Any exception while building or showing the popup is logged, and no popup appears.
		try {
			final PopupManager popupManager = new PopupManager(this);
			LinearLayout popUpNoConnectionView = (LinearLayout) popupManager.getNoConnectionPopupUI();
			Button okButton = (Button) popUpNoConnectionView.findViewById(R.id.okButton);
			final Dialog connectionErrorDialog =
					popupManager.showDialogPopUp(getResources().getString(R.string.pt_ConnectionError), popUpNoConnectionView, -1);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing and then finishing ends the splash after a failed load, with no
					// retry.
					connectionErrorDialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			Log.e(android.util.Log.getStackTraceString(e));
		}
	}

	/**
	 * Starts the section activity once both meta data and section data are loaded
	 */
	private void tryToStartNextActivity() {
		// Both meta data and section data must be loaded. Weather success can call this early, and
		// it then does nothing; once the section screen is started the splash is finishing, and a
		// later call does nothing either.
		if (_haveMetaData && _haveSectionData && !isFinishing()) {
			// Added only at launch time, so the section screen can tell it was opened from the
			// splash.
			_sectionIntent.putExtra(SectionDispatcher.IS_SECTION_AFTER_SPLASH, true);
			startActivity(_sectionIntent);
			finish();
		}
	}
}
