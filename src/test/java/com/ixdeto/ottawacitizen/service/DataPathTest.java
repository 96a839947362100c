/*
 * Exercises the fetch path against the local ContentServer. It covers CacheHelper.get with a
 * priority class, FetchTaskFactory, the online and offline fetch tasks, the shared UrlCache
 * singleton, and the task runner's pause sweep. fetch goes through CacheHelper and demands a 304
 * delivered on the main thread. get makes the same call without checks. execute runs the factory's
 * task directly. Every answer lands in a Reply, and its thread field being set signals that a
 * callback arrived.
 */
package com.ixdeto.ottawacitizen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixdeto.ottawacitizen.AppTestSupport;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.cache.CacheRecord;
import com.ixdeto.ottawacitizen.cache.CacheRequest;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.SectionIndex;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.WeatherData;
import com.ixdeto.ottawacitizen.models.dataadapter.MetaDataAdapter;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.MetaDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.WeatherDataServiceCall;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** The data path: fetches through CacheHelper and the task runner, and the cache rules the offline path rests on. */
public class DataPathTest extends AppTestSupport {

	/**
	 * The server root as the parsed models report it; expected URLs are built on it.
	 */
	private static final String BASE = "http://127.0.0.1:8737/";

	@Test
	public void splashChainDeliversParsedModelsOnMainThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The MetaData, Section and Weather calls all take the EntryEndpointData, so it is fetched
		// first.
		EntryEndpointData entry = (EntryEndpointData) fetch(new EntryServiceCall());
		assertEquals(7, entry.getPublicationId());
		assertEquals("api/section/", entry.getAPIMethod("Section"));
		assertEquals(BASE + "web/obituaries", entry.getExternalSections().get(0).url);
		assertEquals("local-mediavoice", entry.getNativeAdPropertyId(app));

		MetaData meta = (MetaData) fetch(new MetaDataServiceCall(entry));
		List<String> sections = new ArrayList<>();
		for (SectionIndex index : meta.getSectionIndices()) {
			sections.add(index.getId() + " " + index.getName() + " " + index.getType());
		}
		assertEquals("[1 News Daily, 2 Sports Daily, 3 Homes Weekly]", sections.toString());
		assertEquals("1", meta.getDefaultSection().getId());

		SectionData news = (SectionData) fetch(new SectionDataServiceCall(entry, "1"));
		assertEquals("1 News news 7", news.getId() + " " + news.getName() + " " + news.getAdContentKey() + " " + news.getStoryCount());
		StoryData main = news.getMainStory();
		assertEquals("1001 Council approves transit budget Jane Doe true", main.getId() + " " + main.getTitle() + " " + main.getByLine() + " " + main.allowComments());
		// The lead story is dated 12 minutes before now and is compared within 60000 ms.
		assertEquals(System.currentTimeMillis() - 12 * 60000, main.getDate().getTime(), 60000);
		assertEquals(BASE + "southparc/img/council-hall.png", main.getImageUrl());
		assertEquals("City hall J. Smith", main.getPhotos().get(0).getCaption() + " " + main.getPhotos().get(0).getCreditInfo());
		assertEquals(BASE + "web/video?vendor=Kaltura&id=0_snow01", news.getAllStories().get(1).getVideos().get(0).getUrl());
		assertEquals("Capital in pictures 4", news.getGalleryTitle() + " " + news.getDefaultGallery().getPhotoCount());

		WeatherData weather = (WeatherData) fetch(new WeatherDataServiceCall(entry));
		assertEquals("Ottawa", weather.getCity());
	}

	@Test
	public void equalCallsShareOneFetchAndItsResult() throws Exception {
		EntryEndpointData entry = (EntryEndpointData) fetch(new EntryServiceCall());
		CacheHelper cacheHelper = new CacheHelper(RuntimeEnvironment.getApplication());
		Reply first = new Reply();
		Reply second = new Reply();
		// Two equal calls are made with different priority classes. Both replies get the same
		// model object, and a later fetch of section 2 returns that same instance, while section 1
		// yields another.
		cacheHelper.get(new SectionDataServiceCall(entry, "2"), first, PrioritizedTask.PriorityClass.BACKGROUND);
		cacheHelper.get(new SectionDataServiceCall(entry, "2"), second, PrioritizedTask.PriorityClass.VISIBLE);
		// Only the arrival of both callbacks is awaited, not their order.
		waitUntil(() -> first.thread != null && second.thread != null);
		assertEquals(304, second.code);
		assertSame(first.model, second.model);
		assertSame(first.model, fetch(new SectionDataServiceCall(entry, "2")));
		assertNotSame(first.model, fetch(new SectionDataServiceCall(entry, "1")));
	}

	@Test
	public void errorReachesOnCacheErrorWithMessageAndIsNotKept() throws Exception {
		EntryEndpointData entry = (EntryEndpointData) fetch(new EntryServiceCall());
		Reply unknown = get(new SectionDataServiceCall(entry, "999"));
		assertEquals(500, unknown.code);
		// The message names the full URL: the api/section/ method, publication id 7, "/", the
		// section id, then ?ignoreedition=true.
		assertEquals("failed to fetch " + BASE + "southparc/api/section/7/999?ignoreedition=true", unknown.data.getString("message"));

		// With the server stopped, section 3 fails with 500. After a restart it parses, so the
		// failure was not stored as a record that answers the next call.
		ContentServer.stop();
		assertEquals(500, get(new SectionDataServiceCall(entry, "3")).code);
		ContentServer.start();
		assertEquals("Homes", ((SectionData) fetch(new SectionDataServiceCall(entry, "3"))).getName());
	}

	@Test
	public void offlineTaskServesStoredRecordOrAnswersNoCache() throws Exception {
		EntryEndpointData entry = (EntryEndpointData) execute(new EntryServiceCall()).model;
		ContentServer.stop();
		Context app = RuntimeEnvironment.getApplication();
		// With a stored entry record, a stopped server and the default network marked inactive,
		// the factory picks OfflineFetchTask.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

		Reply stored = execute(new EntryServiceCall());
		assertTrue(stored.task instanceof OfflineFetchTask);
		assertEquals(304, stored.code);
		assertEquals(7, ((EntryEndpointData) stored.model).getPublicationId());

		// Weather for this region and city was never fetched, so there is no record and the answer
		// is 404.
		Reply missing = execute(new WeatherDataServiceCall(entry, "qc", "montreal"));
		assertEquals(404, missing.code);
		assertEquals("there is no cache and we're not on the internet", missing.data.getString("message"));
	}

	@Test
	public void expiredRecordIsFetchedAgainWhileFreshOneIsServedWithoutServer() throws Exception {
		EntryServiceCall call = new EntryServiceCall();
		execute(call);
		// The record is changed through the object UrlCache returns, and later lookups of the same
		// URL see those changes.
		CacheRecord record = UrlCache.getInstance().get(call.getURL());
		ContentServer.stop();

		// An expiry one minute ahead still gives an OnlineFetchTask, which answers 304 from the
		// record without the server.
		record.setExpiresAt(System.currentTimeMillis() + 60000);
		Reply fresh = execute(call);
		assertTrue(fresh.task instanceof OnlineFetchTask);
		assertEquals(304, fresh.code);

		// With both times zero the record counts as stale, and the stopped server gives 500. After
		// a restart it answers 304 and stores a new cachedAt.
		record.setCachedAt(0);
		record.setExpiresAt(0);
		assertEquals(500, execute(call).code);
		ContentServer.start();
		assertEquals(304, execute(call).code);
		assertTrue(UrlCache.getInstance().get(call.getURL()).getCachedAt() > 0);
	}

	@Test
	public void sectionsWithFractionalNumbersOrNestedIdsParseWhole() throws Exception {
		EntryEndpointData entry = (EntryEndpointData) execute(new EntryServiceCall()).model;
		// The fractional Weight of 1.5 does not cut parsing short: both sections arrive, and the
		// second keeps its id and name.
		MetaData meta = new MetaDataServiceCall(entry).getObjectModel(new ByteArrayInputStream(
				"{\"Sections\":[{\"ID\":1,\"Weight\":1.5,\"Name\":\"News\"},{\"ID\":2,\"Name\":\"Sports\"}]}".getBytes()));
		assertEquals(2, meta.getSectionIndices().size());
		assertEquals("2 Sports", meta.getSectionIndices().get(1).getId() + " " + meta.getSectionIndices().get(1).getName());

		final MetaData[] parsed = new MetaData[1];
		MetaDataAdapter adapter = new MetaDataAdapter();
		adapter.setOnModelComplete(new ModelAdapter<MetaData>() {
			@Override
			public void onComplete(MetaData model) {
				parsed[0] = model;
			}
		});
		// Events are fed by hand with Long values. The Gallery nested in the section carries ID
		// 99, yet the section index must keep ID 1.
		adapter.onStart();
		adapter.onBeginObject("MetaData");
		adapter.onProperty("ID", 7L);
		adapter.onBeginObject("Section");
		adapter.onProperty("ID", 1L);
		adapter.onBeginObject("Gallery");
		adapter.onProperty("ID", 99L);
		adapter.onEndObject("Gallery");
		adapter.onEndObject("Section");
		adapter.onEndObject("MetaData");
		adapter.onEnd();
		assertEquals("1", parsed[0].getSectionIndices().get(0).getId());
	}

	@Test
	public void sectionsWithoutStoriesDifferByIdNameAndType() {
		// Both sections lack stories, so only the fields set here decide equality.
		SectionData news = new SectionData();
		news.setId("1");
		news.setName("News");
		SectionData sports = new SectionData();
		sports.setId("2");
		sports.setName("Sports");
		assertNotEquals(news, sports);
		sports.setId("1");
		sports.setName("News");
		assertEquals(news, sports);
	}

	@Test
	public void unreadableStoredRecordIsAnsweredWhileOffline() throws Exception {
		EntryEndpointData entry = (EntryEndpointData) execute(new EntryServiceCall()).model;
		ContentServer.stop();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		SectionDataServiceCall call = new SectionDataServiceCall(entry, "5");
		CacheRequest request = new CacheRequest();
		request.key = call.getURL();
		request.context = "102";
		// A record is stored by hand under section 5's URL, with a body that is not a section.
		request.data = new ByteArrayInputStream("not a section".getBytes());
		UrlCache.getInstance().put(request);

		// Asked twice through CacheHelper while offline, the unreadable record gets 500 both
		// times.
		assertEquals(500, get(call).code);
		assertEquals(500, get(call).code);

		Reply reply = new Reply();
		call.setContext(app);
		// An OnlineFetchTask is built directly, skipping the factory's offline choice. With the
		// server down, its answer is 404.
		new OnlineFetchTask(call, call.createReceiver(reply), UrlCache.getInstance(), app).execute();
		waitUntil(() -> reply.thread != null);
		assertEquals(404, reply.code);
	}

	@Test
	public void childRecordIsStoredBeforeItsParent() {
		CacheRequest request = new CacheRequest();
		request.key = "child";
		// No record exists under "parent", yet the child is still stored and its data readable.
		request.parentKey = "parent";
		request.context = "0";
		request.data = new ByteArrayInputStream("child".getBytes());
		UrlCache.getInstance().put(request);
		assertTrue(UrlCache.getInstance().get("child").hasData(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void lastPauseSweepsDayOldRecordsWithTheirFiles() throws Exception {
		UrlCache cache = UrlCache.getInstance();
		File old = store(cache, "old");
		File young = store(cache, "young");
		// "old" is set 25 hours back, past a day, while "young" keeps the time it was just stored
		// with.
		cache.get("old").setCachedAt(System.currentTimeMillis() - 25 * 3600000L);

		PostMediaHttpTaskRunner runner = PostMediaHttpTaskRunner.getDefault();
		// resume comes before pause so that this pause is the last one. The finally resumes the
		// runner so it is not left paused.
		runner.resume();
		runner.pause();
		try {
			waitUntil(() -> !cache.containsKey("old"));
		} finally {
			runner.resume();
		}
		assertFalse(old.exists());
		assertTrue(cache.containsKey("young"));
		assertTrue(young.exists());
	}

	private static File store(UrlCache cache, String key) {
		CacheRequest request = new CacheRequest();
		request.key = key;
		request.context = "0";
		request.data = new ByteArrayInputStream(key.getBytes());
		cache.put(request);
		// The record's path names a file in the app's private files directory.
		File file = RuntimeEnvironment.getApplication().getFileStreamPath(cache.get(key).getPath());
		assertTrue(file.exists());
		return file;
	}

	/** Fetches through CacheHelper and checks the data arrives on the main thread. */
	private static Object fetch(ServiceCall call) throws Exception {
		Reply reply = get(call);
		assertEquals(304, reply.code);
		// The callback's thread must be the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), reply.thread);
		return reply.model;
	}

	private static Reply get(ServiceCall call) throws Exception {
		Reply reply = new Reply();
		new CacheHelper(RuntimeEnvironment.getApplication()).get(call, reply, PrioritizedTask.PriorityClass.VISIBLE);
		waitUntil(() -> reply.thread != null);
		return reply;
	}

	/** Runs the task the factory makes for the call, as a pool thread would. */
	private static Reply execute(ServiceCall call) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Reply reply = new Reply();
		// The context is set before the receiver and task are made from the call.
		call.setContext(app);
		// create picks the online or offline task. The test keeps it so it can check which kind
		// ran.
		reply.task = new FetchTaskFactory(app, UrlCache.getInstance()).create(call, call.createReceiver(reply));
		reply.task.execute();
		waitUntil(() -> reply.thread != null);
		return reply;
	}

	private static final class Reply implements CacheCallback {
		FetchTask task;
		Thread thread;
		int code;
		Bundle data;
		Object model;

		@Override
		public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
			// The model is stored first, then the shared fields are set through onCacheError.
			model = extra;
			onCacheError(resultCode, resultData);
		}

		@Override
		public void onCacheError(int resultCode, Bundle resultData) {
			code = resultCode;
			data = resultData;
			// thread is assigned last, after code and data, because the waits poll it.
			thread = Thread.currentThread();
		}
	}
}
