package com.ixdeto.ottawacitizen.base;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixdeto.ottawacitizen.AboutUsActivity;
import com.ixdeto.ottawacitizen.FAQActivity;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.WebActivity;
import com.ixdeto.ottawacitizen.analytics.AggregateAnalytics;

/**
 * What every screen does alike: the options menu (FAQ, About, privacy), the foreground tracking and
 * the title bar. Made in a field initializer, so the constructor must not touch the views.
 */
public class ActivityHelper {

	private final Activity _activity;

	public ActivityHelper(Activity activity) {
		_activity = activity;
	}

	public void onResume() {
		// Must stay paired with onPause; each resume is tracked as a foreground start.
		AggregateAnalytics.getShared().trackOnResume();
	}

	public void onPause() {
		AggregateAnalytics.getShared().trackOnPause();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu show.
		_activity.getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * The screens are started through the activity, so its own startActivity adds its context.
	 *
	 * @return <code>false</code> for items that are not in the options menu
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by id; the first match starts its screen and consumes the event.
		if (item.getItemId() == R.id.faq) {
			_activity.startActivity(new Intent(_activity, FAQActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.about_us) {
			_activity.startActivity(new Intent(_activity, AboutUsActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.privacy) {
			_activity.startActivity(WebActivity.newIntent(_activity, WebActivity.URL_PRIVACY_POLICY,
					_activity.getString(R.string.menu_privacy)));
			return true;
		}
		return false;
	}

	public void hideTitleBar() {
		// The content view must hold a titleBar view, since findViewById returns null otherwise.
		_activity.findViewById(R.id.titleBar).setVisibility(View.GONE);
	}
}
