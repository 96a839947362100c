/*
 * Kinds of content a page view can report; each value is mapped to a page-name segment.
 */
package com.ixdeto.ottawacitizen.analytics;

public enum EventContentType {
	Section,
	Story,
	Gallery,
	Photo,
	Video,
	Comments
}
