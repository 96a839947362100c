package com.ixdeto.ottawacitizen;

import com.ixdeto.ottawacitizen.analytics.ActivityContext;
import com.ixdeto.ottawacitizen.analytics.SectionActivityContextImpl;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.StoryData;

import java.util.List;

/**
 * The breaking story tapped in the ticker, in the reader. It comes without a section id, so the
 * reader loads that story alone and getSectionId() is null.
 */
public class BreakingNewsActivity extends ArticleViewFlipperActivity {

	/**
	 * The story's page views, and the screens opened from it, count under a breaking-news section
	 * context (this intent carries EXTRA_IS_BREAKING_NEWS), chained to the ticker's section.
	 */
	@Override
	protected void showStories(SectionData section, List<StoryData> stories, StoryData first) {
		// Set before super.showStories, which builds the pages whose views and opened screens read
		// this parent context.
		getIntent().putExtra(ActivityContext.INTENT_KEY_PARENT, SectionActivityContextImpl.make(this, section));
		super.showStories(section, stories, first);
	}
}
