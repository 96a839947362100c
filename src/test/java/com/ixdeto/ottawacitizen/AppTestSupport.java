package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.utils.SectionDispatcher;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import contentserver.ContentServer;

/**
 * Runs the app against the content server's stand-in. The main looper is paused: {@link #waitUntil}
 * runs it while the app's background fetches finish. Frames come only as the clock moves, because the
 * breaking-news marquee animates forever.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void startServer() throws Exception {
		// Set before the server and any activity start, so even the first frames are held.
		ShadowChoreographer.setPaused(true);
		ContentServer.start();
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 300 rounds of 50 ms of looper time make the 15 seconds.
		for (int i = 0; i < 300; i++) {
			// Moves the clock and runs every task and frame that falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			// The real sleep lets the background threads fetching from the server progress between
			// rounds.
			Thread.sleep(20);
		}
		// Fails with "timed out" unless a last check holds.
		assertTrue("timed out", condition.call());
	}

	/** Runs the main looper for a while, letting the fetches in flight finish. */
	public static void settle() throws Exception {
		// 20 rounds make one second of looper time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, as a launch would.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Waits for the next activity the app starts, and starts it as the system would. */
	public static Activity follow(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each call sees the next one.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Needs an explicit intent, since the class is read from its component.
		return start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
	}

	/** Launches the app and returns the section screen once its stories show. */
	public static SectionActivity launchToSection() throws Exception {
		SectionActivity section = (SectionActivity) follow(start(SplashActivity.class, null));
		View list = section.findViewById(R.id.storiesList);
		// The list becomes visible only once the stories have loaded.
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		return section;
	}

	/** Opens the News section screen as the drawer does, without the splash, and returns it once its stories show. */
	public static SectionActivity openNewsSection() throws Exception {
		SectionActivity section = start(SectionActivity.class, new Intent()
				.putExtra(SectionDispatcher.SECTION_ID, "1").putExtra(SectionDispatcher.SECTION_NAME, "News"));
		View list = section.findViewById(R.id.storiesList);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		return section;
	}

	/** The text of every TextView shown in the view, one per line. */
	public static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree adds
		// nothing.
		if (!view.isShown()) {
			return;
		}
		// Empty texts add no line; a title "News" adds "News\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
