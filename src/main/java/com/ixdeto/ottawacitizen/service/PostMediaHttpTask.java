package com.ixdeto.ottawacitizen.service;

import android.content.Context;
import android.os.Bundle;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.cache.UrlCache;

import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

/**
 * One queued fetch; it holds a semaphore permit for the whole run, so the shared semaphore caps
 * how many fetches run at once, whatever the size of the pool.
 */
public class PostMediaHttpTask implements Runnable, PrioritizedTask {
	private long priority;
	private ServiceCall serviceCall;
	private ActivityResultReceiver callback;
	private FetchTaskFactory _taskFactory;
	private UrlCache _cache;
	private Semaphore semaphore;
	private Context context;
	private PriorityClass priorityClass;

	/**
	 * This class allows the caller to run this task on a background thread and
	 * returns request's results to a callback.
	 * <p>
	 * @param serviceCall
	 *            the type of request. Not <code>null</code>
	 * @param callback
	 *            receiver
	 */
	public PostMediaHttpTask(final Context ctx, final ServiceCall serviceCall, final ActivityResultReceiver callback, final Semaphore semaphore, final PriorityClass priorityClass, final long priority) {
		// The application context is kept so the task does not hold on to an Activity while it
		// waits in the queue.
		this.context = ctx.getApplicationContext();
		this.serviceCall = serviceCall;
		this.callback = callback;
		this.semaphore = semaphore;
		this.priority = priority;
		this.priorityClass = priorityClass;
	}

	@Override
	public void run() {
		// Uninterruptible, so a task that has started always waits for a permit instead of giving
		// up; whoever holds permits can therefore hold the queue back.
		semaphore.acquireUninterruptibly();
		try {
			_cache = UrlCache.getInstance();
			_taskFactory = new FetchTaskFactory(context, _cache);

			// The service call needs the context so it can create receivers.
			serviceCall.setContext(context);

			try {
				FetchTask task = _taskFactory.create(serviceCall, callback);
				task.execute();
			}
			catch (final RuntimeException e) {
				// A fetch that dies still answers with 500, so the callers merged into it are not left
				// waiting.
				final Bundle bundle = new Bundle();
				bundle.putString(ServiceCall.MESSAGE_KEY, e.getMessage());
				callback.send(HttpURLConnection.HTTP_INTERNAL_ERROR, bundle, null);
			}
			finally {
				// The URL cache is saved even when the fetch throws, so record changes made before
				// the failure are kept.
				_cache.save();
			}
		}
		finally {
			// The permit is released on every path; otherwise each failure would permanently
			// shrink the number of concurrent fetches.
			semaphore.release();
		}
	}

	@Override
	public int compareTo(PrioritizedTask another) {
		// Lower result means it runs sooner in the executor's PriorityBlockingQueue; see
		// PrioritizedTask.Comparator for the order.
		return COMPARATOR.compare(this, another);
	}

	public ServiceCall getServiceCall() {
		return serviceCall;
	}

	/**
	 * An arbitrary number which is a hint about how a task should affect
	 * ordering tied with {@link #getPriorityClass()}.
	 * 
	 * A higher priority value means a task more eligible to run than tasks with
	 * a lower value.
	 * 
	 * See also {@link PriorityClass}.
	 * 
	 * @return An arbitrary number which is a hint about how a task should
	 *         affect ordering tied with {@link #getPriorityClass()}.
	 */
	@Override
	public long getPriority() {
		return priority;
	}

	/**
	 * A priority class is a coarse hint about how a task should affect order
	 * tied with {@link #getPriority()}.
	 * 
	 * <p>
	 * Task with a higher {@link PriorityClass} will always execute before any
	 * <code>Task</code> with a lower {@link PriorityClass}, regardless of the
	 * value returned by {@link #getPriority()} for each <code>Task</code>.
	 * 
	 * <p>
	 * Therefore, {@link #getPriority() priority} is only relevant when
	 * comparing <code>Task</code>s
	 * with the same {@link #getPriorityClass() priority class}.
	 * <p>
	 * See also {@link #getPriority()}
	 * 
	 * @return The priority order for classifying this task for scheduling order
	 *         via a coarse hint. Must not be <code>null</code>
	 */
	@Override
	public PriorityClass getPriorityClass() {
		return priorityClass;
	}
}
