package com.ixdeto.ottawacitizen.base;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdeto.ottawacitizen.PostmediaApplication;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.views.TitleBar;

/**
 * Base of the app's screens: hands the lifecycle and the options menu to an ActivityHelper and
 * counts the screen in and out of the application's resume/pause.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Built during construction, before onCreate, so the helper exists for every lifecycle call.
	 */
	protected ActivityHelper activityHelper = new ActivityHelper(this);

	/**
	 * Refreshes the title bar of the content view; call after setContentView. Layouts without a
	 * title bar are left alone.
	 */
	protected void updateTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		// Layouts without a title bar give null here.
		if (titleBar != null) {
			titleBar.update();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityHelper.onResume();
		// Called after super.onResume, and always matched by pause() in onPause, so the
		// application's counts stay balanced.
		PostmediaApplication.getApplication().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityHelper.onPause();
		PostmediaApplication.getApplication().pause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return activityHelper.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return activityHelper.onOptionsItemSelected(item);
	}
}
