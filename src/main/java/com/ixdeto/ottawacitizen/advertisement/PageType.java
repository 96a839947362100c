package com.ixdeto.ottawacitizen.advertisement;

/**
 * Class containing all page type values that are not some form of section name
 */
public final class PageType {
	private PageType() {
	}

	/**
	 * Only this value makes AdProperties.hasImp true.
	 */
	public static final String INDEX = "index";
	public static final String STORY = "story";
}
