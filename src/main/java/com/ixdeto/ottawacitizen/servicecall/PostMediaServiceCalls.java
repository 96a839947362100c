/*
 * Shared base for this app's service calls, holding the HTTP method names that subclasses return
 * from getValidMethods and the numeric type codes they return from getType. Fetch types are in the
 * 100 range and posting types are in the 200 range.
 */
package com.ixdeto.ottawacitizen.servicecall;

import com.ixdeto.ottawacitizen.service.ServiceCall;

public abstract class PostMediaServiceCalls extends ServiceCall {


	public static final String HEAD = "HEAD";
	public static final String GET = "GET";
	public static final String POST = "POST";
	
	public static final int SERVICECALL_GET_META = 101;
	public static final int SERVICECALL_GET_SECTION = 102;
	public static final int SERVICECALL_GET_ADVERTISEMENT = 103;
	public static final int SERVICECALL_GET_WEATHER = 104;
	public static final int SERVICECALL_GET_PHOTOS = 105;
	public static final int SERVICECALL_GET_OFFLINE_DATA = 106;
	public static final int SERVICECALL_GET_RELATED_STORIES = 108;
	public static final int SERVICECALL_GET_POPULAR = 106;
	public static final int SERVICECALL_GET_STORY = 109;
    public static final int SERVICECALL_GET_BREAKING_NEWS = 110;
    public static final int SERVICECALL_GET_ENTRY_ENDPOINT = 111;
    public static final int SERVICECALL_GET_COMMENTS_COUNT = 112;

	public static final int SERVICECALL_POST_SITE_LOGIN = 201;
	public static final int SERVICECALL_POST_PLUCK_LOGIN = 202;
	public static final int SERVICECALL_POST_NEW_COMMENT = 203;

	/**
	 * Protected, so only subclasses can be created.
	 */
	protected PostMediaServiceCalls() {
	}
}
