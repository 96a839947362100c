/*
 * Shows gallery entries from the launching intent as a swipeable pager, starting at a chosen
 * index, with a counter in the button bar and one page-view event for each page shown. onCreate
 * reads the start index and finds the pager. fetchGalleryData keeps only the GalleryEntry items of
 * the intent's list and hands them to the inner adapter. The adapter inflates one page per entry,
 * loads its image at a capped width and toggles caption overlays across all live pages through the
 * shared showingOverlay flag. Tapping a video page hands the current index, the whole gallery set
 * and the section and ad extras to the video activity.
 */
package com.ixdeto.ottawacitizen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.BaseActivityContext;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.models.GalleryEntry;
import com.ixdeto.ottawacitizen.models.VideoData;
import com.ixdeto.ottawacitizen.utils.ImageUtil;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.ixdeto.ottawacitizen.views.DownloadableImageView;
import com.welvotec.library.logging.Log;

import java.util.List;
import java.util.Map;

public class GalleryFlipperActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "GalleryFlipperActivity";

	/**
	 * Read from the launching intent only so that playVideo can copy it onto the video intent,
	 * like AD_CONTENT_KEY below.
	 */
	public static final String SECTION_NAME = "com.ixdeto.ottawacitizen.GalleryFlipperActivity.SECTION_NAME";

	public static final String AD_CONTENT_KEY = "com.ixdeto.ottawacitizen.GalleryFlipperActivity.AD_CONTENT_KEY";

	/**
	 * Page to show first, read in onCreate with a default of 0; it is also passed on to the video
	 * activity so the gallery can be rebuilt at the same page.
	 */
	public static final String SELECTED_IMAGE_INDEX =
			"com.ixdeto.ottawacitizen.GalleryFlipperActivity.SELECTED_IMAGE_INDEX";

	/**
	 * Key of the parcelable list extra holding the gallery items; elements that are not
	 * GalleryEntry instances are dropped before display.
	 */
	public static final String GALLERY_SET =
			"com.ixdeto.ottawacitizen.GalleryFlipperActivity.GALLERY_SET";

	/**
	 * Max width of the images that will be loaded into this activity.
	 */
	protected static final int MAX_WIDTH = 620;

	/**
	 * Position of the page currently shown; set from the intent in onCreate and updated by
	 * onPageSelected, it drives the counter text and the index sent with a video.
	 */
	private int _currentImageIndex;

	private ViewPager _imagePager;

	private LayoutInflater _inflater;

	/**
	 * Shared by all pages: read when each page is instantiated and flipped by showOverlays and
	 * hideOverlays, so pages created later match the current overlay state.
	 */
	private boolean showingOverlay = true;

	private static final int FADE_DURATION_MS = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_detail);

		// Orientation is checked only at creation, so landscape hides the status bar only when the
		// activity is created in landscape.
		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {

			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		_currentImageIndex = getIntent().getIntExtra(SELECTED_IMAGE_INDEX, 0);
		_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imagePager = (ViewPager) findViewById(R.id.flipper);
		// Must run after _imagePager and _currentImageIndex are assigned, since it attaches the
		// adapter and jumps to that index.
		fetchGalleryData();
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

	@Override
	protected void onDestroy() {

		super.onDestroy();

		Tools.unbindDrawables(findViewById(R.id.galleryImageContainer));
	}

	private void fetchGalleryData() {

		// Iterables.filter keeps only GalleryEntry elements of the extra, and the builder turns
		// them into an immutable list.
		@SuppressWarnings("unchecked")
		List<GalleryEntry> galleryItems =
				ImmutableList.<GalleryEntry>builder()
						.addAll(Iterables.filter(getIntent()
								.<Parcelable>getParcelableArrayListExtra(GALLERY_SET),
								GalleryEntry.class))
						.build();

		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(galleryItems);

		// The listener is attached before the adapter and before setCurrentItem, so the jump to
		// the start index reaches onPageSelected.
		_imagePager.setOnPageChangeListener(this);
        _imagePager.setAdapter(pagerAdapter);

        // After setAdapter the pager sits on item 0. With a start index of 3, setCurrentItem(3)
        // fires onPageSelected(3), which logs the page view. With a start index of 0 no selection
        // event fires, so the view is logged directly here, and the first page is logged once in
        // both cases.
        if (_imagePager.getCurrentItem() != _currentImageIndex) {
        	_imagePager.setCurrentItem(_currentImageIndex);
        }
        else {
        	sendAnalytics();
        }

        // Runs after the jump so the counter reflects _currentImageIndex; if onPageSelected
        // already ran, it writes the same text again.
        updateTitleBar();
        updatePhotoIndex();
	}

	private void sendAnalytics() {

		AnalyticsManager.getSharedManager().logPageView(
				BaseActivityContext.make(this),
				EventContentType.Photo);
	}

	/**
	 * Formats the counter resource with a 1-based position and the adapter count: index 2 with 10
	 * entries passes 3 and 10. It does nothing if the layout has no button bar.
	 */
	private void updatePhotoIndex() {

			ButtonBar buttonBar = (ButtonBar) findViewById(R.id.buttonBar);

			if (buttonBar != null) {

				int photoCount = _imagePager.getAdapter().getCount();

				buttonBar.setTitle(
						String.format(
								getResources().getString(R.string.buttonBarItemCounter),
								_currentImageIndex + 1, photoCount));
			}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		/* nop */
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		/* nop */
	}

	/**
	 * Called for user swipes and for the programmatic jump at startup, keeping the stored index,
	 * the counter and the analytics in step.
	 */
	@Override
	public void onPageSelected(int pageIndex) {

		_currentImageIndex = pageIndex;

		updatePhotoIndex();

		sendAnalytics();
	}

	/**
	 * Uses each GalleryEntry itself as the pager's key object: instantiateItem returns the entry,
	 * isViewFromObject matches it against the view's tag, and destroyItem finds the view through
	 * the views map.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
         * List of data that each view contains.
         */
        private final List<GalleryEntry> _photos;

		private LayoutInflater inflater;

		// PagerAdapter does not maintain an ordered list of the views it renders, or
		// provide access to them. We therefore create a map of the views ourselves in order
		// to track each view and update any necessary options.
		private Map<GalleryEntry, View> views = Maps.newHashMap();

        public ImagePagerAdapter(List<GalleryEntry> galleryImages) {
        	inflater = LayoutInflater.from(GalleryFlipperActivity.this);
            // The list is held as an immutable copy, so getCount cannot change while the pager
            // uses the adapter.
            _photos = ImmutableList.copyOf(galleryImages);
        }

		@Override
		public Object instantiateItem(ViewGroup pager, int galleryImagePosition) {

			Log.d("instantiateItem()");

			// attachToRoot is false because the view is added to the pager explicitly further
			// down, after its content is bound.
			final View view = inflater.inflate(R.layout.gallery_item, pager, false);
			final GalleryEntry content = _photos.get(galleryImagePosition);

			// The tag links the view back to its entry so isViewFromObject can compare them.
			view.setTag(R.id.tag_photoGalleryContent, content);

			final DownloadableImageView imageView = (DownloadableImageView) view.findViewById(R.id.imageView);
			final ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
			final View failedLoadView = view.findViewById(R.id.failedLoadView);

			final TextView caption = (TextView) view.findViewById(R.id.caption);
			final TextView credit = (TextView) view.findViewById(R.id.credit);

			// Each new page starts in the loading state; the image callbacks below replace it with
			// the image or the failure view.
			loadingBar.setVisibility(View.VISIBLE);
			failedLoadView.setVisibility(View.GONE);

            final View videoPlayButton = view.findViewById(R.id.videoPlayButton);

            final ImageUtil imageUtil = new ImageUtil(imageView);

            // The image URL is requested only once the view reports its measured size, so the
            // requested width follows the on-screen width.
            imageView.setOnSizedChanged(new DownloadableImageView.OnViewMeasuredListener() {

				@Override
				public void onDimensionsChanged(int width, int height) {

					// Caps the request width: a view 1080 pixels wide asks for 620, and one 480
					// wide asks for 480. Height is passed as 0.
					int maxWidth = width > MAX_WIDTH ? MAX_WIDTH : width;
					imageView.setImageUrl(imageUtil.qualifyUrl(content.getImageURL(), maxWidth, 0),
							Optional.of(new DownloadableImageView.ImageLoadedCallback() {

								@Override
								public void imageLoaded(DownloadableImageView imageView) {

									loadingBar.setVisibility(View.GONE);

	                                // For video entries the play button appears only after the
	                                // load ends, whether it succeeds or fails.
	                                videoPlayButton.setVisibility(
	                                		(content instanceof VideoData) ? View.VISIBLE : View.GONE);
								}

								@Override
								public void imageLoadFailed(DownloadableImageView imageView) {

									loadingBar.setVisibility(View.GONE);
									failedLoadView.setVisibility(View.VISIBLE);

	                                videoPlayButton.setVisibility(
	                                		(content instanceof VideoData) ? View.VISIBLE : View.GONE);
								}}));
				}});

			if (Strings.isNullOrEmpty(content.getCaption())) {

	            caption.setVisibility(View.GONE);
			}
			else {

    			caption.setText(content.getCaption());
    			caption.setVisibility(View.VISIBLE);
			}

			if (Strings.isNullOrEmpty(content.getCreditInfo())) {

	            credit.setVisibility(View.GONE);
			}
			else {

    			// The credit is shown as the photographer resource string, a space, then the
    			// credit text.
    			credit.setText(
    					getResources().getString(R.string.photographBy) +
    					" " + content.getCreditInfo());
    			credit.setVisibility(View.VISIBLE);
			}

        	// Recording the view in views is what lets destroyItem find it and lets the overlay
        	// toggles reach it.
        	pager.addView(view);
        	views.put(content, view);

			final View captionLayout = view.findViewById(R.id.captionLayout);
			// New pages take the current overlay state. INVISIBLE rather than GONE keeps the
			// caption's layout space while it is hidden.
			captionLayout.setVisibility(showingOverlay ? View.VISIBLE : View.INVISIBLE);

			// A tap on a video page starts playback, and a tap on any other page toggles the
			// captions, so the captions on video pages cannot be toggled from that page.
			if (content instanceof VideoData) {

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("Clicked video");
                        if (content instanceof VideoData) {
                            VideoData video = (VideoData) content;
                            playVideo(video);
                        }
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (showingOverlay) {

                            hideOverlays(v);

                        } else {

                            showOverlays(v);
                        }
                    }
                });
            }

            // The entry, not the view, is what the pager later hands to isViewFromObject and
            // destroyItem.
            return content;
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object object) {

			// Looks up the view by its entry, detaches it and forgets it, then clears its bitmap
			// so the dropped page no longer holds the image.
			View v = views.get(object);

			pager.removeView(v);
			views.remove(object);

			DownloadableImageView imageView = (DownloadableImageView) v.findViewById(R.id.imageView);

			imageView.setImageBitmap(null);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {

			return _photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Reference comparison: true only for the view tagged with this exact entry instance.
			return view.getTag(R.id.tag_photoGalleryContent) == object;
		}

		@Override
		public void restoreState(Parcelable parcel, ClassLoader loader) {
		}

		/**
		 * Returning null here and ignoring restoreState means no pager state is kept; the start
		 * page always comes from the intent.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		/**
		 * Sets the flag and makes every live caption visible. Only the tapped page's caption fades
		 * in over FADE_DURATION_MS; pages off screen switch at once.
		 */
		private void showOverlays(final View visibleView) {

			View captionLayout = visibleView.findViewById(R.id.captionLayout);

			// if there is an animation in progress and the user taps again, ignore it
			if (captionLayout.getAnimation() == null) {

				showingOverlay = true;

				for (View v : views.values()) {

					captionLayout = v.findViewById(R.id.captionLayout);

					captionLayout.setVisibility(View.VISIBLE);

					if (visibleView == v) {

						AlphaAnimation anim = new AlphaAnimation(0, 1);
	        			anim.setDuration(FADE_DURATION_MS);
	        			captionLayout.startAnimation(anim);
					}
				}
			}
		}

		/**
		 * Mirrors showOverlays: the tapped page fades from 1 to 0 and turns INVISIBLE when the
		 * fade ends, while every other live page is hidden at once.
		 */
		private void hideOverlays(final View visibleView) {

			View captionLayout = visibleView.findViewById(R.id.captionLayout);

			// if there is an animation in progress and the user taps to hide the overlays, ignore it
			if (captionLayout.getAnimation() == null) {

				showingOverlay = false;

				for (View v : views.values()) {

					captionLayout = v.findViewById(R.id.captionLayout);
					// The listener needs a final copy of the view because captionLayout is
					// reassigned on each pass of the loop.
					final View captionLayoutCopy = captionLayout;

					Animation.AnimationListener animationListener = new Animation.AnimationListener() {

				        public void onAnimationEnd(Animation ani) {
				        	captionLayoutCopy.setVisibility(View.INVISIBLE);
				        }

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
				    };

					if (visibleView == v) {

	        			AlphaAnimation anim = new AlphaAnimation(1, 0);
	        			anim.setDuration(FADE_DURATION_MS);
	        			anim.setAnimationListener(animationListener);
	        			captionLayout.startAnimation(anim);
					}
					else {

						// The listener ignores its argument, so calling it directly with null
						// hides an off-screen caption without animating.
						animationListener.onAnimationEnd(null);
					}
				}
			}
		}
	}

    /**
     * Logs a video page view named by the caption, or by an empty string if the caption is null,
     * then opens the video activity.
     */
    private void playVideo(VideoData video) {

        AnalyticsManager.getSharedManager().logPageView(
                BaseActivityContext.make(this),
                EventContentType.Video,
                Optional.of(
                        ImmutableMap.<String, Object>of(AnalyticsManager.ANALYTICS_CONTEXT_VIDEO_NAME, MoreObjects.firstNonNull(video.getCaption(), ""))));

        Intent videoIntent = new Intent(GalleryFlipperActivity.this, KalturaVideoActivity.class);
        // The index and the full gallery set travel with the video so the video activity can
        // rebuild this gallery at the same page.
        videoIntent.putExtra(GalleryFlipperActivity.SELECTED_IMAGE_INDEX, _currentImageIndex);
        videoIntent.putParcelableArrayListExtra(GalleryFlipperActivity.GALLERY_SET,
                getIntent().<Parcelable>getParcelableArrayListExtra(GALLERY_SET));

        // the video URL carries the vendor and the video id as query parameters
        Uri videoUri = Uri.parse(video.getUrl());

        // Only a vendor parameter exactly equal to "Kaltura" sends the id as an entry id; any
        // other vendor, or none, sends it as a reference id. For example, a query of
        // vendor=Kaltura&id=abc sets VIDEO_ENTRY_ID to abc.
        if ("Kaltura".equals(videoUri.getQueryParameter("vendor"))) {
            videoIntent.putExtra(KalturaVideoActivity.VIDEO_ENTRY_ID, videoUri.getQueryParameter("id"));
        } else {
            videoIntent.putExtra(KalturaVideoActivity.VIDEO_REFERENCE_ID, videoUri.getQueryParameter("id"));
        }

        // The section and ad extras are forwarded as received, and are null if the launching
        // intent lacked them.
        videoIntent.putExtra(SECTION_NAME, getIntent().getStringExtra(SECTION_NAME));
        videoIntent.putExtra(AD_CONTENT_KEY, getIntent().getStringExtra(AD_CONTENT_KEY));

        startActivity(videoIntent);
    }
}
