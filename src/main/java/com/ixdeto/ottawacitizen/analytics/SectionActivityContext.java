/*
 * Context of a section screen; its ad content key and name build page names.
 */
package com.ixdeto.ottawacitizen.analytics;

public interface SectionActivityContext extends ActivityContext {
	String getName();
	String getAdContentKey();
	boolean isBreakingNews();
}
