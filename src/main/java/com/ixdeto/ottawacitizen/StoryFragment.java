/*
 * Displays one story, taken by index from a host that must implement `StoryFragmentDelegate`.
 * `onAttach` reads the index and related-stories flag from the arguments set by `newInstance` and
 * fetches the story. `onCreateView` then fills the header layout: title, body, byline and date,
 * top photo with credit and caption, gallery counter, video icon, related-stories button and
 * comments button. The body's font size follows a `Tools` listener that is registered there and
 * removed in `onDestroyView`. `showAd` separately loads the entry config and then a catfish
 * banner. The comment count arrives through `CommentCacheCallback`, which holds the fragment only
 * weakly.
 */
package com.ixdeto.ottawacitizen;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.advertisement.AdLocation;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.CatfishAdView;
import com.ixdeto.ottawacitizen.advertisement.OnAdStateListener;
import com.ixdeto.ottawacitizen.advertisement.PageType;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.analytics.StoryActivityContextImpl;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.GalleryEntry;
import com.ixdeto.ottawacitizen.models.PhotoData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.models.VideoData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.CommentCountServiceCall;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.utils.DateTimeUtils;
import com.ixdeto.ottawacitizen.utils.ImageUtil;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.DownloadableImageView;
import com.ixdeto.ottawacitizen.views.TextViewMultilineEllipse;
import com.welvotec.library.logging.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class StoryFragment extends Fragment implements Tools.FontSizeListener, OnAdStateListener {

	/**
	 * Applied to the caption in `onCreateView`: at most 3 lines, 10 bottom padding, text size 22.
	 */
	public static final int MAX_LINES        = 3;
	public static final int PADDING          = 10;
	public static final int CAPTION_TEXT_SIZE = 22;

	/**
	 * Argument keys carry the class name as a prefix, so they stay distinct from other keys in the
	 * same bundle.
	 */
	private static final String ARG_STORY_INDEX  = StoryFragment.class.getName() + ".ARG_STORY_INDEX";
	private static final String ARG_SHOW_RELATED_STORIES  = StoryFragment.class.getName() + ".ARG_SHOW_RELATED_STORIES";
	private static final String TAG              = StoryFragment.class.getSimpleName();

	private StoryFragmentDelegate delegate;
	private int       storyIndex;
	/**
	 * Resolved in `onAttach`; `onCreateView`, the click listeners and `CommentCacheCallback` all
	 * read it.
	 */
	private StoryData story;
	private TextView  articleBody;
	private boolean   showRelatedStories;

	/**
	 * Assigned in `onCreateView`. `showAd` uses it only after checking that the view still exists.
	 */
	private CatfishAdView _catfishAd;
	/**
	 * Kept as a field so `updateCommentCount` can set its text when the asynchronous count
	 * arrives.
	 */
	private TextView commentsBtn;


	/**
	 * The values travel in the arguments bundle, which Android keeps when it recreates the
	 * fragment, so `onAttach` can always read them back.
	 */
	public static StoryFragment newInstance(int storyIndex, boolean showRelatedStories) {
		StoryFragment fragment = new StoryFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_STORY_INDEX, storyIndex);
		args.putBoolean(ARG_SHOW_RELATED_STORIES, showRelatedStories);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the delegate fails at attach time, before any view is
		// built.
		if ( ! (activity instanceof StoryFragmentDelegate)) {
			throw new RuntimeException(StoryFragment.class.getName() +  " can only be attached to an instance of " + StoryFragmentDelegate.class.getName());
		}

		this.delegate = (StoryFragmentDelegate) activity;

		// Missing arguments fall back to index 0 and no related-stories button.
		this.storyIndex = getArguments().getInt(ARG_STORY_INDEX, 0);
		this.showRelatedStories = getArguments().getBoolean(ARG_SHOW_RELATED_STORIES, false);

		this.story = delegate.getStoryData(storyIndex);


	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View articleView = inflater.inflate(R.layout.article_header_view_flipper, null);

		TextView articleTitle = (TextView) articleView.findViewById(R.id.articleTitle);
		final TextViewMultilineEllipse articleCaption = (TextViewMultilineEllipse) articleView.findViewById(R.id.articleCaption);
		articleBody = (TextView) articleView.findViewById(R.id.articleBody);
		TextView articlePhotographBy = (TextView) articleView.findViewById(R.id.articlePhotographBy);
		TextView articleBy = (TextView) articleView.findViewById(R.id.articleBy);
		DownloadableImageView articleImage = (DownloadableImageView) articleView.findViewById(R.id.articleImage);

		FrameLayout imageCounterClickableContainer = (FrameLayout) articleView.findViewById(R.id.imageCounterClickableContainer);

		// Setup the counter layout
		//
		List<GalleryEntry> galleryItems = story.getGalleryItems();
		// The counter shows only with two or more items; for example, 3 items shows "3". With
		// exactly one item the counter is hidden, but tapping the image still opens the gallery
		// because its listener is set.
		if (galleryItems != null && galleryItems.size() > 0) {
			imageCounterClickableContainer.setVisibility(View.VISIBLE);

			TextView articlesImagesCount = (TextView) imageCounterClickableContainer.findViewById(R.id.imagesCount);
			if (articlesImagesCount != null) {
				articlesImagesCount.setText(""+galleryItems.size());
			}

			// Register click listener
			//
			imageCounterClickableContainer.setOnClickListener(onStoryGalleryButtonClickListener);
			articleImage.setOnClickListener(onStoryGalleryButtonClickListener);

			if (galleryItems.size() == 1) {
				// A single element in the array is the top image, this is not shown as the counter.
				imageCounterClickableContainer.setVisibility(View.GONE);
			}
		} else {
			// Hide the layout
			imageCounterClickableContainer.setVisibility(View.GONE);
		}

		//
		// Setup video icon
		//
		View videoIcon = articleView.findViewById(R.id.videoIcon);
		// The video icon is visible when at least one gallery entry is a `VideoData`.
		videoIcon.setVisibility(Iterables.any(galleryItems, new Predicate<GalleryEntry>() {
			@Override
			public boolean apply(GalleryEntry input) {
				return input instanceof VideoData;
			}
		}) ? View.VISIBLE : View.GONE);

		View relatedStoriesBtnContainer = articleView.findViewById(R.id.relatedStoriesBtnContainer);
		// When related stories are off, the button container is hidden rather than left without a
		// listener.
		if (showRelatedStories) {
			relatedStoriesBtnContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					delegate.showRelatedArticlesPopup(storyIndex);
				}
			});
		} else {
			relatedStoriesBtnContainer.setVisibility(View.GONE);
		}

		commentsBtn = (TextView) articleView.findViewById(R.id.commentsBtn);

		// Comments need all of: the story allows them, a non-empty base URL, and API level 11
		// (Honeycomb) or higher.
		boolean canComment = story.allowComments() && !TextUtils.isEmpty(story.getBaseURL()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		commentsBtn.setVisibility(canComment ? View.VISIBLE : View.GONE);
		if (canComment) {

			fetchCommentsCount(); // Updates the comments button with the number of comments

			commentsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The section id is read at click time. A null id opens comments without a
					// section.
					CharSequence sectionId = StoryFragment.this.delegate.getSectionId();

					Intent intent;
					if (sectionId == null) {
						intent = CommentsActivity.newIntent(StoryFragment.this.getActivity(), story.getId());
					} else {
						intent = CommentsActivity.newIntent(StoryFragment.this.getActivity(), story.getId(), sectionId.toString());
					}

					StoryFragment.this.getActivity().startActivity(intent);
				}
			});
		}

		RelativeLayout articleCaptionHolderLayout = (RelativeLayout) articleView.findViewById(R.id.articleCaptionHolder);

		articleCaption.setEllipsis("");
		articleCaption.setEllipsisMore(" ...");
		articleCaption.setMaxLines(MAX_LINES);
		articleCaption.setPadding(0, 0, 0, PADDING);
		articleCaption.setTextSize(CAPTION_TEXT_SIZE);

		boolean articleImageSet = false;

		// Only this branch sets an image URL; `articleImageSet` records whether it ran.
		if (story.hasImage()) {

			GalleryEntry articlePhoto = story.getArticleTopPhoto();

			// load article image
			ImageUtil util = new ImageUtil(articleImage);
			articleImage.setImageUrl(util.qualifyUrl(articlePhoto.getImageURL()));
			articleImageSet = true;

			// Set photo byline
			if (articlePhoto.getCreditInfo() == null || articlePhoto.getCreditInfo().trim().length() == 0) {
				articlePhotographBy.setVisibility(View.GONE);
			} else {
				articlePhotographBy.setText(getResources().getString(R.string.photographBy) + " " + articlePhoto.getCreditInfo());
				articlePhotographBy.setVisibility(View.VISIBLE);
			}

			// set caption
			if (articlePhoto.getCaption() == null) {
				articleCaption.setVisibility(View.GONE);
			} else {
				articleCaption.setText(articlePhoto.getCaption());
				articleCaption.setVisibility(View.VISIBLE);
			}

		} else {
			// Without an image, the whole caption holder is hidden as well as the image.
			articleImage.setVisibility(View.GONE);
			articleCaptionHolderLayout.setVisibility(View.GONE);
		}

		articleCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Tapping the caption toggles between the collapsed 3-line view and the expanded
				// text.
				if (articleCaption.getIsExpanded()) {
					articleCaption.collapse();
				} else {
					articleCaption.expand();
				}
			}
		});

		if ( ! articleImageSet) {
			articleImage.setVisibility(View.GONE);
		}

		// Set text values
		articleTitle.setText(story.getTitle());
		articleBody.setText(story.getBody());

		// A blank byline shows only the long date. Otherwise the localized "by" format gets the
		// byline, followed by a space and the same date.
		if (story.getByLine() == null || story.getByLine().trim().length() == 0) {
			articleBy.setText(DateTimeUtils.formattedDateLong(Tools.convertToPostmediaDate(story.getTimeStamp())));
		} else {
			String formattedDate = DateTimeUtils.formattedDateLong(Tools.convertToPostmediaDate(story.getTimeStamp()));

			articleBy.setText(
				String.format(getResources().getString(R.string.articleBy), story.getByLine())  + " " + formattedDate
			);
		}

		// Set font size
		updateFontSize();

		// Set font size listener
		Tools.addFontSizeListener(this);

		_catfishAd = (CatfishAdView) articleView.findViewById(R.id.ad);
		_catfishAd.setAdStateListener(this);

		return articleView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view's drawables are released, and the listener is removed so `fontSizeChanged` no
		// longer reaches a destroyed `articleBody`.
		Tools.unbindDrawables(getView());

		// Clean up font size listener
		Tools.removeFontSizeListener(this);
	}

	/**
	 * Updates the article body font size
	 */
	private void updateFontSize(int fontSize) {
		// The single-argument `setTextSize` interprets the value in scaled pixels.
		articleBody.setTextSize(fontSize);
	}

	private void updateFontSize() {
		// Reads the stored preference so a newly created view starts at the user's current size.
		int fontSize = Tools.getFontSizeFromPrefs(getActivity());
		updateFontSize(fontSize);
	}

	/**
	 * Shared by the counter container and the article image. The intent receives a new `ArrayList`
	 * of the gallery items, plus the section name and ad key. A gallery page view is logged before
	 * the activity starts.
	 */
	private View.OnClickListener onStoryGalleryButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Build the gallery set
			List<PhotoData> photos = story.getPhotos();
			List<VideoData> videos = story.getVideos();

			PhotoData[] photoSet = new PhotoData[photos.size()];
			VideoData[] videoSet = new VideoData[videos.size()];
			photos.toArray(photoSet);
			videos.toArray(videoSet);

			Intent showGalleryForArticle = new Intent(getActivity(), GalleryFlipperActivity.class);
			showGalleryForArticle.putExtra(GalleryFlipperActivity.GALLERY_SET,
			                               Lists.newArrayList(story.getGalleryItems()));
				showGalleryForArticle.putExtra(GalleryFlipperActivity.SECTION_NAME,
			                               delegate.getSectionName());
			showGalleryForArticle.putExtra(GalleryFlipperActivity.AD_CONTENT_KEY,
			                               delegate.getAdContentKey());

			AnalyticsManager.getSharedManager().logPageView(
				StoryActivityContextImpl.make(getActivity(), story),
				EventContentType.Gallery
			);

			getActivity().startActivity(showGalleryForArticle);
		}
	};

	public void showAd() {
		FragmentActivity activity = getActivity();

		// A detached fragment has no activity, so no ad is requested.
		if (activity != null) {

			// The entry config is requested again, at ad priority, to get the network, site and
			// ad-unit values.
			CacheHelper cacheHelper = new CacheHelper(activity);

			cacheHelper.get(
				new EntryServiceCall(),
				new CacheCallback() {
					@Override
					public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
						EntryEndpointData entryData = (EntryEndpointData) extra;

						long adsNetworkId = entryData.getAdsNetworkId(activity);
						String adsSiteId = entryData.getAdsSiteId(activity);
						String adUnitId = entryData.getFullAdUnitId(activity);

						AdSize adSize = AdSize.BANNER;

						View v = getView();

						// The view may be gone by the time the callback runs. Then no ad is loaded
						// and `didShowAd` is not called.
						if (v != null) {
							AdProperties adProperties = new AdProperties(adsNetworkId, adsSiteId, delegate.getSectionName(), delegate.getAdContentKey(), PageType.STORY, AdLocation.TOP);
							PostmediaAdRequest request = new PostmediaAdRequest(adProperties, adSize);

							_catfishAd.createAdView(
								getActivity(),
								AdSize.BANNER,
								adProperties.getAdUnitId(),
								entryData.getCatfishDurationMillis()
							);

							// The banner is tied to the layout's container view as its sibling.
							_catfishAd.setSiblingView(getView().findViewById(R.id.container));
							_catfishAd.loadAd(request);

							// The delegate is told right after the load is requested, not when the
							// ad actually appears.
							delegate.didShowAd(entryData, adProperties, storyIndex);
						}
					}

					@Override
					public void onCacheError(int resultCode, Bundle resultData) {
						Log.e(String.format("couldn't load start endpoint for ad unit ID. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
					}
				},
				PrioritizedTask.PriorityClass.AD
			);

		}
	}

	public int getStoryIndex() {
		return storyIndex;
	}

	protected void updateCommentCount(int count) {
		// The number is omitted for zero and the plural for one. For example, 0 gives "Comments",
		// 1 gives "1 Comment", and 5 gives "5 Comments".
		commentsBtn.setText(String.format(Locale.getDefault(),  "%sComment%s", (count==0) ? "" : Integer.toString(count) + " ", (count==1) ? "" : "s"));
	}

	private void fetchCommentsCount() {
		// Called from `onCreateView`, so the fragment is attached and the activity is available.
		Activity activity = getActivity();

		CacheHelper cacheHelper = new CacheHelper(activity);
		cacheHelper.get(
				new CommentCountServiceCall(this.story),
				new CommentCacheCallback(this),
				PrioritizedTask.PriorityClass.VISIBLE
		);
	}

	@Override
	public void fontSizeChanged(int newFontSize) {
		updateFontSize(newFontSize);
	}

	@Override
	public void onShowAd() {
		// Ad state changes are only logged; `onFinishAd` does nothing.
		Log.e("show ad");
	}

	@Override
	public void onHideAd() {
		Log.e("* hide ad *");
	}

	@Override
	public void onFinishAd() {
	}


	/**
	 * Story Action delegate interface
	 */
	public static interface StoryFragmentDelegate {

		/**
		 * Called by `showAd` after a catfish ad has been requested for this story index.
		 */
		void didShowAd(EntryEndpointData entryData, AdProperties adProperties, int storyIndex);
		void willShowAd(EntryEndpointData entryData, AdProperties adProperties, int storyIndex);
		/**
		 * `getStoryData` feeds `onAttach`. `getSectionName` and `getAdContentKey` feed the gallery
		 * and ad requests; `getSectionId` feeds the comments screen.
		 */
		void showRelatedArticlesPopup(int storyIndex);
		CharSequence getSectionName();
		CharSequence getAdContentKey();
		CharSequence getSectionId();
		StoryData getStoryData(int storyIndex);
	}

	/**
	 * A static class with a weak reference, so a pending request does not keep the fragment alive.
	 * The base URL is copied at construction so the error log still has it if the fragment is
	 * gone.
	 */
	static class CommentCacheCallback implements CacheCallback {

		WeakReference<StoryFragment> _weakFragment;
		String _baseURL;

		public CommentCacheCallback(StoryFragment fragment) {
			_weakFragment = new WeakReference<StoryFragment>(fragment);
			_baseURL = fragment.story.getBaseURL();
		}

		@Override
		public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
			StoryFragment fragment = _weakFragment.get();
			// If the fragment has been collected, the count is dropped.
			if (fragment != null) {
				//noinspection ConstantConditions
				int count = (int) extra; // Integer return value
				fragment.updateCommentCount(count);
			}
		}

		@Override
		public void onCacheError(int resultCode, Bundle resultData) {
			// On error the button keeps its layout text; the failure is only logged.
			Log.e(String.format("couldn't load comments for story with BaseURL %s: %s - %s", _baseURL, resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
		}
	}
}
