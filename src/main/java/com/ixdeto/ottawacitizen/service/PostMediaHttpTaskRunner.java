/*
 * Runs ServiceCall fetches on a pool of three daemon threads and keeps their results in an
 * in-memory cache for each FetchPool. startRequest answers from that cache when it can. Otherwise
 * it queues a PostMediaHttpTask whose caching receiver stores the result and sends it to every
 * callback listed under an equal ServiceCall in serviceCallReceivers. A second request for an
 * equal call joins that list instead of starting another fetch. While the first task is still
 * queued, only the one that orders first is kept. pause and resume share a counter that decides
 * when a SweepTask is queued and when it is resumed.
 */
package com.ixdeto.ottawacitizen.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ixdeto.ottawacitizen.PostmediaApplication;
import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.UrlCache;
import com.welvotec.library.logging.Log;

import java.io.File;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class allows the caller to run this task on a background thread and
 * returns request's results to a callback.
 */
public class PostMediaHttpTaskRunner {

    public static class CacheResult {
        public final int resultCode;
        public final Bundle resultData;
        public final Object extra;

        public CacheResult(int resultCode, Bundle resultData, Object extra) {
            this.resultCode = resultCode;
            this.resultData = resultData;
            this.extra = extra;
        }
    }

    /**
     * DEFAULT results go to a cache bounded by weight. IMAGE results go to NonCachingCache and are
     * never kept, but equal IMAGE requests are still merged.
     */
    public enum FetchPool {
        DEFAULT,
        IMAGE
    }

    /**
     * Sets the core and maximum thread counts and the semaphore's permits; each PostMediaHttpTask
     * holds one permit while it runs.
     */
    private static final int THREAD_POOL_COUNT = 3;

    /**
     * Budget for the result cache in MiB: 1.0 at a 16 MiB memory class, plus 0.1 for each MiB
     * above that.
     */
    private static final float CACHE_SIZE_INCREASE_PER_MB_HEAP = 0.1f;
    private static final float CACHE_SIZE_AT_16_MB_HEAP = 1.0f;

    /**
     * Built when the class loads, and the constructor reaches the ActivityManager through
     * PostmediaApplication, so the application must already be reachable at that point.
     */
    private static PostMediaHttpTaskRunner instance = new PostMediaHttpTaskRunner();

    private final ThreadPoolExecutor defaultExecutor;
    private final EnumMap<FetchPool, Cache<ServiceCall, CacheResult>> caches;
    private final Map<ServiceCall, List<ActivityResultReceiver>> serviceCallReceivers;
    private Semaphore semaphore;
    private Optional<SweepTask> sweepTask;
    private long priority;
    private int resumeCounter;

    public static PostMediaHttpTaskRunner getDefault() {
        return instance;
    }

    public PostMediaHttpTaskRunner() {
        // Each new task takes the current value, and then the value goes up. Within a priority
        // class the comparator runs the larger number first, so newer requests run first.
        priority = Long.MIN_VALUE;
        resumeCounter = 0;

        sweepTask = Optional.absent();
        semaphore = new Semaphore(THREAD_POOL_COUNT, true);
        // The PriorityBlockingQueue hands out tasks in compareTo order: SWEEPER, AD, VISIBLE, then
        // BACKGROUND, newest first within a class. The first three submissions start threads and
        // skip the queue.
        defaultExecutor = new ThreadPoolExecutor(
                THREAD_POOL_COUNT,
                THREAD_POOL_COUNT,
                0L,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder()
                        .setDaemon(true)
                        .setNameFormat("fetch-%d")
                        .build()
        );

        caches = Maps.newEnumMap(FetchPool.class);
        serviceCallReceivers = Maps.newHashMap();

        ActivityManager activityManager = (ActivityManager) PostmediaApplication.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        int heapSizeMB = activityManager.getMemoryClass();
        Log.d("Heap size is " + heapSizeMB + " MiB");
        // we scale upwards from our 16 MiB min memory class
        int maximumWeight = (int) (1024f * 1024f * (CACHE_SIZE_AT_16_MB_HEAP + ((heapSizeMB - 16) * CACHE_SIZE_INCREASE_PER_MB_HEAP)));

        // The weight is in bytes, matching CacheWeigher's file lengths. A 64 MiB memory class
        // gives 1 + 48 × 0.1 = 5.8 MiB, or 6081740 bytes, and 16 MiB gives 1048576. Entries also
        // drop 180 seconds after their last access.
        Cache<ServiceCall, CacheResult> defaultPoolCache = CacheBuilder
                .newBuilder()
                .weigher(new CacheWeigher(maximumWeight))
                .maximumWeight(maximumWeight)
                .expireAfterAccess(180, TimeUnit.SECONDS)
                .build();

        Cache<ServiceCall, CacheResult> imagePoolCache = new NonCachingCache();

        caches.put(FetchPool.DEFAULT, defaultPoolCache);
        caches.put(FetchPool.IMAGE, imagePoolCache);
    }

    public void startRequest(final ServiceCall serviceCall, final ActivityResultReceiver callback, FetchPool fetchPool, PrioritizedTask.PriorityClass priorityClass) {
        fetchPool = fetchPool == null ? FetchPool.DEFAULT : fetchPool;
        final Cache<ServiceCall, CacheResult> resultsCache = caches.get(fetchPool);

        // Keys match through ServiceCall.equals and hashCode, which compare only the concrete
        // class and its list of valid HTTP methods.
        final CacheResult cachedResult = resultsCache.getIfPresent(serviceCall);

        if (cachedResult != null) {
            Log.d("Cache hit for " + serviceCall.getClass().getSimpleName());
            callback.send(cachedResult.resultCode, cachedResult.resultData, cachedResult.extra);
        }
        else {
            Log.d("Cache miss for " + serviceCall.getClass().getSimpleName());
            Context c = PostmediaApplication.getApplication().getApplicationContext();

            // One receiver per fetch. new Handler() binds to the calling thread's Looper, so this
            // thread must have one.
            final ActivityResultReceiver cachingReceiver = new ActivityResultReceiver(new Handler());
            cachingReceiver.setReceiver(new CacheCallback() {
                @Override
                public void onCachedDataReceived(final int resultCode, final Bundle resultData, final Object extra) {
                    final CacheResult cacheResult = new CacheResult(resultCode, resultData, extra);
                    // Only data results are stored. onCacheError passes the error on without
                    // caching it, so the next request fetches again.
                    resultsCache.put(serviceCall, cacheResult);
                    fireCallbacks(resultCode, resultData, extra);
                }

                @Override
                public void onCacheError(final int resultCode, final Bundle resultData) {
                    fireCallbacks(resultCode, resultData, null);
                }

                private void fireCallbacks(final int resultCode, final Bundle resultData, final Object extra) {
                    // The list is removed before sending, so a request that arrives later starts a
                    // new fetch instead of joining one that has finished.
                    List<ActivityResultReceiver> receivers = serviceCallReceivers.remove(serviceCall);
                    if (receivers != null) {
                        for (ActivityResultReceiver receiver : receivers) {
                            receiver.send(resultCode, resultData, extra);
                        }
                    }
                }
            });

            ThreadPoolExecutor executor = defaultExecutor;
            PostMediaHttpTask task = new PostMediaHttpTask(c, serviceCall, cachingReceiver, semaphore, priorityClass, priority);
            priority++;

            List<ActivityResultReceiver> receivers = serviceCallReceivers.get(serviceCall);

            // A list exists while an equal call is queued or running, so the caller joins it and
            // no second fetch starts.
            if (receivers != null) {
                Log.d("Add receiver for " + serviceCall.getClass().getSimpleName());
                receivers.add(callback);

                PostMediaHttpTask queuedTask;
                try {
                    // Searches for the queued task of the equal call. Once that task is running or
                    // finished it is no longer in the queue, and the catch returns, leaving the
                    // caller to be answered from the list.
                    queuedTask = (PostMediaHttpTask) Iterables.find(executor.getQueue(), new Predicate<Runnable>() {
                        @Override
                        public boolean apply(Runnable input) {
                            boolean equals = false;
                            if (input instanceof PostMediaHttpTask) {
                                PostMediaHttpTask candidate = (PostMediaHttpTask) input;
                                equals = candidate.getServiceCall().equals(serviceCall);
                            }

                            return equals;
                        }
                    });
                }
                catch (NoSuchElementException e) {
                    // the matching task is no longer queued; its receivers will be notified
                    return;
                }

                // A worker may take the task between the search and this removal. In that case it
                // is already running, and the caller is already on its list.
                boolean removed = executor.getQueue().remove(queuedTask);
                if (!removed) {
                    return;
                }

                // Requeues whichever of the two orders first. The new task has the larger counter,
                // so it wins within the same class, and also when its class comes earlier: a new
                // VISIBLE task replaces a queued BACKGROUND one. Either task answers the same
                // receiver list.
                task = Ordering.natural().sortedCopy(ImmutableList.of(queuedTask, task)).get(0);
            }
            else {
                LinkedList<ActivityResultReceiver> newReceivers = Lists.newLinkedList();
                newReceivers.add(callback);

                serviceCallReceivers.put(serviceCall, newReceivers);
            }

            executor.execute(task);
        }
    }

    /**
     * Undoes one resume; a pause at zero is ignored. For example, resume, resume, pause, pause
     * moves the count 1, 2, 1, 0, and only the last pause queues a SweepTask, which is kept for
     * the next resume.
     */
    public void pause() {
        if (resumeCounter > 0) {
            --resumeCounter;
            if (resumeCounter == 0) {
                Log.d("Executor has " + defaultExecutor.getQueue().size() + " queued tasks on pause");
                SweepTask task = new SweepTask(semaphore, THREAD_POOL_COUNT);
                sweepTask = Optional.of(task);
                defaultExecutor.execute(task);
            }
        }
    }

    /**
     * Only a resume from zero resumes and forgets the pending sweep; later calls just raise the
     * count.
     */
    public void resume() {
        if (resumeCounter == 0) {
            Log.d("Executor has " + defaultExecutor.getQueue().size() + " queued tasks on resume");
            if (sweepTask.isPresent()) {
                sweepTask.get().resume();
                sweepTask = Optional.absent();
            }
        }
        ++resumeCounter;
    }

    /**
     * Charges a result with the length of the file UrlCache holds for the call's URL, clamped to
     * int, and charges 200000 when no file exists. Guava calls it when the entry is stored.
     */
    private static final class CacheWeigher implements Weigher<ServiceCall, CacheResult> {
        public final int maxWeight;

        public CacheWeigher(int maxWeight) {
            this.maxWeight = maxWeight;
        }

        @Override
        public int weigh(ServiceCall key, CacheResult value) {
            Context c = PostmediaApplication.getApplication().getApplicationContext();
            UrlCache urlCache = UrlCache.getInstance();
            String cachePath = urlCache.getCachePath(urlCache.get(key.getURL()));
            File absoluteCachePath = c.getFileStreamPath(cachePath);

            Log.d(String.format((Locale) null, "Weigh %s : %s", key.getURL(), absoluteCachePath));

            int weight;
            if (absoluteCachePath.exists()) {
                long length = absoluteCachePath.length();
                weight = (int) Math.min(length, Integer.MAX_VALUE);
                Log.d(String.format((Locale) null, "Weighed %s as %s", key.getURL(), length));
            }
            else {
                weight = 200000;
            }

            return weight;
        }
    }

    /**
     * getIfPresent always misses and put drops the value, so every IMAGE request goes to the
     * executor.
     */
    private static final class NonCachingCache extends AbstractCache<ServiceCall, CacheResult> {
        @Override
        public CacheResult getIfPresent(Object key) {
            return null;
        }

        public CacheResult get(ServiceCall key) throws ExecutionException {
            return null;
        }

        @Override
        public void put(ServiceCall key, CacheResult value) {

        }
    }
}
