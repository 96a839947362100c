package com.ixdeto.ottawacitizen.analytics;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Optional;
import com.ixdeto.ottawacitizen.utils.Tools;

/**
 * Holds only the parent link, so a chain of these can still reach a section or story context
 * further up.
 */
public class BaseActivityContext implements ActivityContext {
	private final Optional<ActivityContext> parentContext;

	public BaseActivityContext(Optional<ActivityContext> parentContext) {
		this.parentContext = parentContext;
	}

	@Override
	public Optional<ActivityContext> getParentContext() {
		return parentContext;
	}

	public static BaseActivityContext make(Activity activity) {
		Intent i = activity.getIntent();
		// This context becomes the parent of the activity that is started next, so the chain grows
		// one step for each in-app navigation.
		Optional<ActivityContext> parentContext = Optional.fromNullable((ActivityContext) i.getSerializableExtra(ActivityContext.INTENT_KEY_PARENT));

		return new BaseActivityContext(parentContext);
	}

	/**
	 * @param target the intent to have context added to
	 * @param activity the activity having the context pulled from
	 *
	 * Adds the current context to the supplied intent
	 */
	public static void addToIntent(Intent target, Activity activity) {
		boolean isExternal = Tools.isTargetExternal(target, activity);
		// Intents to other apps get no context, since they cannot use it.
		if ( ! isExternal) {
			target.putExtra(ActivityContext.INTENT_KEY_PARENT, make(activity));
		}
	}
}
