package com.ixdeto.ottawacitizen.cache;

import android.content.Context;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.service.PostMediaHttpTaskRunner;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;

/**
 * The screens' way to fetch: hands a service call to the shared task runner, and the result comes
 * back to the callback on the calling thread (which must have a Looper). Cheap to make, so views
 * make their own.
 */
public class CacheHelper {

	private final Context _context;

	public CacheHelper(Context context) {
		// Only the application context is kept and handed to the service calls, which may finish
		// after the screen is gone.
		_context = context.getApplicationContext();
	}

	public void get(ServiceCall serviceCall, CacheCallback callback, PrioritizedTask.PriorityClass priorityClass) {
		get(serviceCall, callback, PostMediaHttpTaskRunner.FetchPool.DEFAULT, priorityClass);
	}

	public void get(ServiceCall serviceCall, CacheCallback callback, PostMediaHttpTaskRunner.FetchPool fetchPool,
			PrioritizedTask.PriorityClass priorityClass) {
		// The context goes in before the call is used as a key, since some calls fill their
		// fields from it (the weather call reads the stored region and city).
		serviceCall.setContext(_context);
		// The receiver is made on the calling thread, so results are posted back to that thread.
		ActivityResultReceiver receiver = serviceCall.createReceiver(callback);
		PostMediaHttpTaskRunner.getDefault().startRequest(serviceCall, receiver, fetchPool, priorityClass);
	}
}
