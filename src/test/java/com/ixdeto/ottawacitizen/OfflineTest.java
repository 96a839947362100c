package com.ixdeto.ottawacitizen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.service.PostMediaHttpTaskRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** Offline: after a first load, the app started again with no network and no server shows the section from its cache. */
public class OfflineTest extends AppTestSupport {

	@Test
	public void sectionShowsFromCacheAfterRestartOffline() throws Exception {
		SectionActivity online = launchToSection();

		// With the server stopped and the network off, only data saved during the first load can
		// fill the list.
		ContentServer.stop();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		restartProcess(app);

		SectionActivity offline = launchToSection();
		waitUntil(() -> shownText(offline.findViewById(R.id.storiesList)).contains("Council approves transit budget"));
	}

	/** What a new process starts with: the files, and none of the results kept in memory. */
	private static void restartProcess(Context app) throws Exception {
		// Replaces the runner singleton by reflection, dropping its in-memory results; the field
		// name must match PostMediaHttpTaskRunner.
		Field runner = PostMediaHttpTaskRunner.class.getDeclaredField("instance");
		runner.setAccessible(true);
		runner.set(null, new PostMediaHttpTaskRunner());
		// A new UrlCache instance, so nothing from the first run remains in memory.
		UrlCache.createInstance(app);
	}
}
