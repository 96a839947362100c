/*
 * Serializable link to a parent context, passed between activities in intents.
 */
package com.ixdeto.ottawacitizen.analytics;

import com.google.common.base.Optional;

import java.io.Serializable;

public interface ActivityContext extends Serializable {
	public final static String INTENT_KEY_PARENT = ActivityContext.class.getName() + ".INTENT_KEY_PARENT";
	
	Optional<ActivityContext> getParentContext();
}
