package com.ixdeto.ottawacitizen.analytics;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Optional;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.Tools;

/**
 * The context of a section shown by an activity, chained to that activity's parent context. It is
 * breaking news when the activity was started for breaking news.
 */
public class SectionActivityContextImpl extends BaseActivityContext implements SectionActivityContext {
	private final String name;
	private final String adContentKey;
	private final boolean breakingNews;

	/**
	 * The parent is passed in rather than read, so make decides where this context sits in the
	 * chain.
	 */
	private SectionActivityContextImpl(Optional<ActivityContext> parentContext, String name, String adContentKey, boolean breakingNews) {
		super(parentContext);
		this.name = name;
		this.adContentKey = adContentKey;
		this.breakingNews = breakingNews;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAdContentKey() {
		return adContentKey;
	}

	@Override
	public boolean isBreakingNews() {
		return breakingNews;
	}

	public static SectionActivityContext make(Activity activity, SectionData section) {
		// Takes the parent of the activity's own context, so the section context stands in the
		// activity's place. The breaking flag is false when the extra is absent.
		return new SectionActivityContextImpl(BaseActivityContext.make(activity).getParentContext(), section.getName(),
				section.getAdContentKey(),
				activity.getIntent().getBooleanExtra(Constants.EXTRA_IS_BREAKING_NEWS, false));
	}

	/**
	 * Adds the section's context to an in-app intent; without a section (not loaded yet) the plain
	 * activity context goes instead.
	 */
	public static void addToIntent(Intent target, Activity activity, Optional<SectionData> section) {
		// Intents to other apps get no context, since they cannot use it.
		if ( ! Tools.isTargetExternal(target, activity)) {
			// Before the section loads, screens opened from here count under the plain activity
			// context.
			target.putExtra(ActivityContext.INTENT_KEY_PARENT,
					section.isPresent() ? make(activity, section.get()) : BaseActivityContext.make(activity));
		}
	}
}
