package com.ixdeto.ottawacitizen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.advertisement.AdLocation;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.PageType;
import com.ixdeto.ottawacitizen.analytics.ActivityContext;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.BaseActivityContext;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.analytics.StoryActivityContextImpl;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.RelatedStoryList;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.RelatedStoryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.StoryServiceCall;
import com.ixdeto.ottawacitizen.utils.BarButtonsBuilder;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.PopupManager;
import com.ixdeto.ottawacitizen.utils.SectionDispatcher;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;

import java.util.List;

/**
 * The story reader: pages through a section's stories starting at the tapped one, with an
 * interstitial ad page after every few stories when the entry asks for them. A story the section
 * does not hold (a related one), or one opened without a section, is shown alone.
 */
public class ArticleViewFlipperActivity extends BaseActivity implements StoryFragment.StoryFragmentDelegate {

	/**
	 * Application-context helper; its results come back to this screen's main thread.
	 */
	private CacheHelper _cacheHelper;
	private ViewPager _pager;
	/**
	 * Id of the tapped story, taken from the intent; it picks the start page and is fetched alone
	 * when the section lacks it.
	 */
	private String _storyId;

	private EntryEndpointData _entry;
	private SectionData _section;
	private List<StoryData> _stories;
	/**
	 * One entry per page: a story index, or minus the 1-based number of an interstitial ad.
	 */
	private List<Integer> _pages;
	/**
	 * Pager position of the tapped story in _pages, not its index in _stories.
	 */
	private int _startPage;

	/**
	 * The page last passed to showPage; null until the first one, so the first update is told
	 * apart.
	 */
	private Object _shownPage;
	/**
	 * -1 on an ad page and before the stories load.
	 */
	private int _currentStoryIndex = -1;

	private final Runnable _nextPage = new Runnable() {
		@Override
		public void run() {
			// An ad page is always followed by a story page (ads go only before story i with i >
			// 0), so this never runs past the end.
			_pager.setCurrentItem(_pager.getCurrentItem() + 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_view_flipper);
		updateTitleBar();

		_pager = (ViewPager) findViewById(R.id.flipper);
		_storyId = getIntent().getStringExtra(Constants.EXTRA_STORY_ID);

		ButtonBar buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
		buttonBar.setTitle(getIntent().getStringExtra(SectionDispatcher.SECTION_NAME));
		new BarButtonsBuilder(this)
				.addRelatedArticles(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignored on an ad page and before the stories load, where there is no
						// story to ask about.
						if (_currentStoryIndex >= 0) {
							showRelatedArticlesPopup(_currentStoryIndex);
						}
					}
				})
				.addFontSize()
				.addShare(new Supplier<StoryData>() {
					@Override
					public StoryData get() {
						return getCurrentStory();
					}
				})
				.addToButtonBar(buttonBar);

		_cacheHelper = new CacheHelper(this);
		fetchStories();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.getSharedManager().startActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.getSharedManager().stopActivity(this);
	}

	/**
	 * Nothing is kept: a restored StoryFragment would ask for its story in onAttach, before the
	 * stories load again, so the pages are only ever made by showStories.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Screens opened from a story (its gallery, its comments, a related story) count under that
	 * story; from an ad page, under this screen's parent.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Intents to other apps get no context, since they cannot use it.
		if ( ! Tools.isTargetExternal(intent, this)) {
			StoryData story = getCurrentStory();
			intent.putExtra(ActivityContext.INTENT_KEY_PARENT,
					story == null ? BaseActivityContext.make(this) : StoryActivityContextImpl.make(this, story));
		}
		super.startActivity(intent);
	}

	private void fetchStories() {
		_cacheHelper.get(new EntryServiceCall(), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// Kept before the next fetch, since the section and story calls are built from it
				// and showStories reads its interstitial settings.
				_entry = (EntryEndpointData) extra;
				String sectionId = getIntent().getStringExtra(SectionDispatcher.SECTION_ID);
				if (sectionId == null) {
					// Breaking news (and related stories opened from it): a section of the given
					// name only.
					SectionData section = new SectionData();
					section.setName(getIntent().getStringExtra(SectionDispatcher.SECTION_NAME));
					fetchStory(section);
				} else {
					fetchSection(sectionId);
				}
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	private void fetchSection(String sectionId) {
		_cacheHelper.get(new SectionDataServiceCall(_entry, sectionId), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				SectionData section = (SectionData) extra;
				// Null for a story the section does not hold, such as a related one; the section
				// is still kept for its name, id and ad key.
				StoryData story = section.findStory(_storyId);
				if (story == null) {
					fetchStory(section);
				} else {
					showStories(section, section.getAllStories(), story);
				}
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	private void fetchStory(final SectionData section) {
		_cacheHelper.get(new StoryServiceCall(_entry, _storyId), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				StoryData story = (StoryData) extra;
				// A one-story reader: _pages is just [0] and no ad page can occur.
				showStories(section, ImmutableList.of(story), story);
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	/**
	 * The pages are made only here, once the stories are loaded, because StoryFragment asks for its
	 * story as soon as it is attached.
	 */
	protected void showStories(SectionData section, List<StoryData> stories, StoryData first) {
		_section = section;
		_stories = stories;

		// Interval 0 (or interstitials disabled) means no ad pages; ads only go between stories.
		int interval = _entry.isInterstitialEnabled() ? (int) _entry.getInterstitialInterval() : 0;
		_pages = Lists.newArrayList();
		for (int i = 0; i < stories.size(); i++) {
			// Ad k goes before story k * interval. With interval 3 and 7 stories, _pages is [0, 1,
			// 2, -1, 3, 4, 5, -2, 6]. Ad numbers start at 1, so 0 is always a story.
			if (interval > 0 && i > 0 && i % interval == 0) {
				_pages.add(-(i / interval));
			}
			_pages.add(i);
		}

		// Maps the story's index in the list to its pager position. In the example above, story 4
		// is at position 5.
		_startPage = _pages.indexOf(stories.indexOf(first));
		_pager.setAdapter(new PageAdapter());
		// No animation: the reader opens directly on the tapped story.
		_pager.setCurrentItem(_startPage, false);
	}

	/**
	 * Called once a page has become current and its fragment is attached.
	 */
	private void showPage(Object page) {
		// Swiping off an ad page before its time is up drops the pending advance, so it cannot
		// move a story page later.
		_pager.removeCallbacks(_nextPage);
		if (page instanceof StoryFragment) {
			StoryFragment storyPage = (StoryFragment) page;
			// The index comes from the fragment, because pager positions and story indexes differ
			// once ad pages are in.
			_currentStoryIndex = storyPage.getStoryIndex();
			storyPage.showAd();
			AnalyticsManager.getSharedManager().logPageView(StoryActivityContextImpl.make(this, getCurrentStory()),
					EventContentType.Story);
		} else {
			// An interstitial stays for the entry's duration, then the next story comes.
			_currentStoryIndex = -1;
			_pager.postDelayed(_nextPage, _entry.getInterstitialDurationMillis());
		}
	}

	private StoryData getCurrentStory() {
		return _currentStoryIndex < 0 ? null : getStoryData(_currentStoryIndex);
	}

	private void showRelatedStories(final RelatedStoryList related) {
		List<String> titles = Lists.newArrayList();
		for (StoryData story : related) {
			titles.add(story.getTitle());
		}

		PopupManager popupManager = new PopupManager(this);
		View popup = popupManager.getRelatedArticlesPopupUI();
		final Dialog dialog = popupManager.createDialogPopUp("Related Stories", popup, R.drawable.btn_related_articles_on);

		ListView list = (ListView) popup.findViewById(R.id.relatedArticlesList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Opened in this section; a story the section does not hold is then shown alone.
				Intent intent = new Intent(ArticleViewFlipperActivity.this, ArticleViewFlipperActivity.class);
				intent.putExtra(Constants.EXTRA_STORY_ID, related.get(position).getId());
				// _section is set here, since the button only acts once a story is current, which
				// is after showStories.
				intent.putExtra(SectionDispatcher.SECTION_ID, _section.getId());
				intent.putExtra(SectionDispatcher.SECTION_NAME, _section.getName());
				startActivity(intent);
			}
		});
		dialog.show();
	}

	// region StoryFragmentDelegate

	/**
	 * The story page runs its own (catfish) ad; nothing more to do here.
	 */
	@Override
	public void didShowAd(EntryEndpointData entryData, AdProperties adProperties, int storyIndex) {
	}

	@Override
	public void willShowAd(EntryEndpointData entryData, AdProperties adProperties, int storyIndex) {
	}

	@Override
	public void showRelatedArticlesPopup(int storyIndex) {
		// storyIndex is an index into _stories, never a pager position.
		_cacheHelper.get(new RelatedStoryServiceCall(getStoryData(storyIndex).getId()), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
				// The converter gives null for a feed it cannot read.
				if (extra != null) {
					showRelatedStories((RelatedStoryList) extra);
				}
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}

	@Override
	public CharSequence getSectionName() {
		// _section is null until showStories, which is why the pages (the only callers of these
		// delegate methods) are made only there.
		return _section.getName();
	}

	@Override
	public CharSequence getAdContentKey() {
		return _section.getAdContentKey();
	}

	@Override
	public CharSequence getSectionId() {
		return _section.getId();
	}

	@Override
	public StoryData getStoryData(int storyIndex) {
		return _stories.get(storyIndex);
	}

	// endregion

	/**
	 * A page counts as shown after the update that made it current has committed, when its fragment
	 * is attached. Until the first one, only the start page counts: setAdapter first sets up page 0.
	 */
	private class PageAdapter extends FragmentStatePagerAdapter {
		private Object _primaryPage;

		PageAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return _pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Sign decides the page kind: zero or more is a story index, and minus a value is the
			// 1-based ad number.
			int page = _pages.get(position);
			if (page >= 0) {
				return StoryFragment.newInstance(page, true);
			}
			AdProperties adProperties = new AdProperties(_entry.getAdsNetworkId(ArticleViewFlipperActivity.this),
					_entry.getAdsSiteId(ArticleViewFlipperActivity.this), getSectionName(), getAdContentKey(), PageType.STORY,
					AdLocation.MIDDLE);
			// Ads are numbered from 1 in page order.
			adProperties.setAdIndex(-page);
			return AdFragment.newInstance(-page, adProperties);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Only remembered here; the fragment may not be attached yet, so showing waits for
			// finishUpdate.
			_primaryPage = object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Each new primary page is shown once. Before the first, setAdapter's setup of page 0
			// is skipped unless page 0 really is the start page.
			if (_primaryPage != _shownPage && (_shownPage != null || _pager.getCurrentItem() == _startPage)) {
				_shownPage = _primaryPage;
				showPage(_shownPage);
			}
		}
	}
}
