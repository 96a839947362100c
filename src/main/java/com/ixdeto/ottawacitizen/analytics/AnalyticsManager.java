/*
 * Singleton that turns a chain of ActivityContext objects into Adobe Mobile page names and context
 * data. startAnalytics must run first to give the library a context; startActivity and
 * stopActivity resume and pause lifecycle collection. logPageView walks up the parent chain to the
 * nearest section context and, for every content type except Section, the nearest story context.
 * From these it builds a page name such as "local-news/city-hall/story/photo" and sends it with
 * trackState. logAction sends a named action with trackAction. Both public entry points catch and
 * log any exception, so a failed event is dropped.
 */
package com.ixdeto.ottawacitizen.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.utils.AccentFold;
import com.welvotec.library.logging.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
	public static final String ANALYTICS_CONTEXT_VIDEO_NAME = "videoName";
	public static final String ANALYTICS_CONTEXT_FONT_SIZE = "fontSize";
	public static final String ANALYTICS_CONTEXT_STORY_ID = "storyId";
	public static final String ANALYTICS_CONTEXT_STORY_TITLE = "storyTitle";
	public static final String ANALYTICS_CONTEXT_SHARE_SERVICE = "shareService";
	public static final String ANALYTICS_CONTEXT_EVENT_NAME = "eventName";

	private final static AnalyticsManager sharedManager = new AnalyticsManager();

	/**
	 * Holds the lowercase page-name segment for each content type; every EventContentType value
	 * has an entry.
	 */
	private final static Map<EventContentType, String> contentTypeValues = ImmutableMap.<EventContentType, String>builder()
			.put(EventContentType.Section, "index")
			.put(EventContentType.Story, "story")
			.put(EventContentType.Gallery, "gallery")
			.put(EventContentType.Photo, "photo")
			.put(EventContentType.Video, "video")
			.put(EventContentType.Comments, "comments")
			.build();

	private Context context;

	private AnalyticsManager() {
	}

	public static AnalyticsManager getSharedManager() {
		return sharedManager;
	}

	public void startAnalytics(Context ctx) {
		context = ctx.getApplicationContext();

		com.adobe.mobile.Config.setContext(ctx);

		// Reads a resource declared under R.integer as a boolean to decide whether to turn on
		// library debug logging.
		boolean omnitureDebugging = context.getResources().getBoolean(R.integer.omniture_debugging);
		if (omnitureDebugging) {
			com.adobe.mobile.Config.setDebugLogging(true);
		}
	}

	public void startActivity(Activity activity) {
		com.adobe.mobile.Config.collectLifecycleData(activity);
	}

	public void stopActivity(Activity activity) {
		com.adobe.mobile.Config.pauseCollectingLifecycleData();
	}

	/**
	 * Returns the context itself if it already has the type. Otherwise it follows parent links
	 * upward and returns absent when it reaches a context that has no parent.
	 */
	private Optional<SectionActivityContext> getTopSectionContext(ActivityContext c) {
		while (!(c instanceof SectionActivityContext)) {
			Optional<ActivityContext> nullableContext = c.getParentContext();
			if (!nullableContext.isPresent()) {
				return Optional.absent();
			}

			c = nullableContext.get();
		}

		return Optional.of((SectionActivityContext)c);
	}

	private Optional<StoryActivityContext> getTopStoryContext(ActivityContext c) {
		while (!(c instanceof StoryActivityContext)) {
			Optional<ActivityContext> nullableContext = c.getParentContext();
			if (!nullableContext.isPresent()) {
				return Optional.absent();
			}

			c = nullableContext.get();
		}

		return Optional.of((StoryActivityContext)c);
	}

	/**
	 * Only Section views are logged without looking for an enclosing story.
	 */
	private boolean contentTypeNeedsStoryContext(EventContentType contentType) {
		ImmutableList<EventContentType> nonStoryTypes = ImmutableList.of(EventContentType.Section);
		return !nonStoryTypes.contains(contentType);
	}

	/**
	 * Keeps only letters and digits, passes each code point through AccentFold.translate, and
	 * lowercases it, so "Don't" becomes "dont".
	 */
	private String sanitizeWord(String word) {
		StringBuilder builder = new StringBuilder(word.length());

		for (int codepoint, i = 0; i < word.length(); i += Character.charCount(codepoint)) {
			codepoint = word.codePointAt(i);
			if (Character.isLetterOrDigit(codepoint)) {
				codepoint = AccentFold.translate(codepoint);
				builder.appendCodePoint(Character.toLowerCase(codepoint));
			}
		}

		return builder.toString();
	}

	/**
	 * Splits on runs of spaces, sanitizes each word and joins the words with hyphens, so "Local
	 * News" becomes "local-news". Any character that is still non-ASCII after folding is then
	 * percent-encoded as UTF-8.
	 */
	private String sanitizeContextString(String in) {
		final Iterable<String> words = Splitter.onPattern(" +").split(in);
		String s = Joiner.on('-').join(Iterables.transform(words, new Function<String, String>() {
			public String apply(String input) {
				return sanitizeWord(input);
			}
		}));

		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch(UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static class OmnitureContext {
		public Map<String, Object> contextData;
		public String pageName;
	}

	private OmnitureContext getOmnitureContext(ActivityContext activityContext, EventContentType contentType) {
		// get throws when no section context exists in the chain; logPageView catches the
		// exception and the page view is dropped.
		SectionActivityContext sectionContext = getTopSectionContext(activityContext).get();
		Optional<StoryActivityContext> storyContext;

		if (contentTypeNeedsStoryContext(contentType)) {
			storyContext = getTopStoryContext(activityContext);
		} else {
			storyContext = Optional.absent();
		}

		Optional<String> sectionAdContentKey = Optional.fromNullable(sectionContext.getAdContentKey());
		String section = sectionAdContentKey.isPresent() ? sanitizeContextString(sectionAdContentKey.get()) : null;
		// An absent key, or one that sanitizes to nothing (for example "!!!"), falls back to
		// "news".
		if (Strings.isNullOrEmpty(section)) {
			section = "news";
		}

		Optional<String> sectionName = Optional.fromNullable(sectionContext.getName());
		String subSection = sectionName.isPresent() ? sanitizeContextString(sectionName.get()) : null;
		String subSectionString;

		List<String> sectionPieces;
		// A subsection equal to the section, or empty, adds no second page-name piece, and
		// subSection is reported as "".
		if (section.equals(subSection) || Strings.isNullOrEmpty(subSection)) {
			sectionPieces = Lists.newArrayList(section);
			subSectionString = "";
		} else {
			sectionPieces = Lists.newArrayList(section, subSection);
			subSectionString = Joiner.on('/').join(sectionPieces);
		}

		Optional<String> storyId;
		Optional<String> storyTitle;
		if (storyContext.isPresent()) {
			// Optional.of rejects a null id, which throws here; a null title is allowed and
			// becomes "".
			storyId = Optional.of(storyContext.get().getId());
			storyTitle = Optional.fromNullable(storyContext.get().getTitle());
		} else {
			storyId = Optional.absent();
			storyTitle = Optional.absent();
		}

		List<String> pageNamePieces;
		// A non-story view inside a story gets "story" inserted before its own segment. For
		// example, Photo under section "local-news" and subsection "city-hall" gives
		// "local-news/city-hall/story/photo", while Story itself gives
		// "local-news/city-hall/story".
		if (storyContext.isPresent() && !contentType.equals(EventContentType.Story)) {
			pageNamePieces = ImmutableList.<String>builder().addAll(sectionPieces)
					.add(contentTypeValues.get(EventContentType.Story))
					.add(contentTypeValues.get(contentType))
					.build();
		} else {
			pageNamePieces = ImmutableList.<String>builder().addAll(sectionPieces)
					.add(contentTypeValues.get(contentType))
					.build();
		}

		String pageName = Joiner.on('/').join(pageNamePieces);

		OmnitureContext context = new OmnitureContext();
		// Every value is non-null because absent values fall back to "", as ImmutableMap requires.
		context.contextData = ImmutableMap.<String, Object>builder()
				.put(ANALYTICS_CONTEXT_STORY_ID, storyId.or(""))
				.put("contentType", Optional.fromNullable(contentTypeValues.get(contentType)).or(""))
				.put(ANALYTICS_CONTEXT_STORY_TITLE, storyTitle.or(""))
				.put("section", section)
				.put("subSection", subSectionString)
				.put("distributor", "ottawacitizen")
				.put("newspaperBrand", "ottawacitizen")
				.build();
		context.pageName = pageName;

		return context;
	}

	private void logPageViewInternal(ActivityContext activityContext, EventContentType contentType, Optional<Map<String, Object>> additionalContextData) {
		OmnitureContext omnitureContext = getOmnitureContext(activityContext, contentType);

		// The additional data must not reuse a key already present (storyId, section, and so on);
		// otherwise build throws and logPageView drops the view.
		Map<String, Object> fullContext = ImmutableMap.<String, Object>builder()
				.putAll(omnitureContext.contextData)
				.putAll(additionalContextData.or(ImmutableMap.<String, Object>of()))
				.build();

		com.adobe.mobile.Analytics.trackState(omnitureContext.pageName, fullContext);
	}
	/**
	 * Catches every exception from building or sending the page view, so a logging failure never
	 * reaches the calling activity.
	 */
	public void logPageView(ActivityContext activityContext, EventContentType contentType, Optional<Map<String, Object>> additionalContextData) {
		try {
			logPageViewInternal(activityContext, contentType, additionalContextData);
		} catch (Exception ex) {
			Log.e("Exception thrown while logging page view", ex);
		}
	}

	public void logPageView(ActivityContext activityContext, EventContentType contentType) {
		logPageView(activityContext, contentType, Optional.<Map<String, Object>>absent());
	}

	/**
	 * Public but without the catch in logAction; a key named eventName in the additional data
	 * makes build throw here.
	 */
	public void logActionInternal(String eventName, Optional<Map<String, Object>> additionalContextData) {
		Map<String, Object> contextData = ImmutableMap.<String, Object>builder()
				.putAll(additionalContextData.or(ImmutableMap.<String, Object>of()))
				.put(ANALYTICS_CONTEXT_EVENT_NAME, eventName)
				.build();

		com.adobe.mobile.Analytics.trackAction(eventName, contextData);
	}

	public void logAction(String eventName, Optional<Map<String, Object>> additionalContextData) {
		try {
			logActionInternal(eventName, additionalContextData);
		} catch (Exception ex) {
			Log.e("Exception thrown while logging page view", ex);
		}
	}

	public void logAction(String eventName) {
		logAction(eventName, Optional.<Map<String, Object>>absent());
	}
}
