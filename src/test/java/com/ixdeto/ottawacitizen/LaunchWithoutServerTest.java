/*
 * Launches with the content server not running and checks that the connection-error popup shows
 * and that its OK button finishes the splash.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Launch with the server unreachable: the connection-error popup shows and its OK closes the app. */
public class LaunchWithoutServerTest extends AppTestSupport {

	/**
	 * Starts no server, so every request the splash sends fails to connect; it only pauses the
	 * Choreographer.
	 */
	@Override
	public void startServer() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void connectionErrorPopupOkFinishesSplash() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("Connection Error", ((TextView) popup.findViewById(R.id.alertTitle)).getText().toString());

		// OK closes the popup and finishes the splash.
		popup.findViewById(R.id.okButton).performClick();
		assertFalse(popup.isShowing());
		assertTrue(splash.isFinishing());
	}
}
