/*
 * Feeds a list view from one shared list that mixes story, main-story, gallery, banner-ad and
 * native-ad items. The adapter reads that list, and it also removes native-ad items whose load
 * failed. getItemViewType maps each item's class to an ItemType ordinal, and getView uses that
 * ordinal either to recycle and rebind a story or gallery row, or to return the row an ad item
 * kept from its first bind. Native ad items load through listener callbacks that post view work to
 * a Handler. When a load fails, the adapter collapses the row with an animation, then removes the
 * item and refreshes the list.
 */
package com.ixdeto.ottawacitizen.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.advertisement.AdDebugUtils;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.cache.BitmapCache;
import com.ixdeto.ottawacitizen.cache.BitmapMemoryCache;
import com.ixdeto.ottawacitizen.models.GalleryEntry;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.utils.DipConverter;
import com.ixdeto.ottawacitizen.utils.ImageUtil;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.welvotec.library.logging.Log;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import me.polar.mediavoice.DFPAdUnit;
import me.polar.mediavoice.NativeAd;
import me.polar.mediavoice.NativeAdError;
import me.polar.mediavoice.NativeAdListener;
import me.polar.mediavoice.NativeAdRequest;

public class StoryListAdapter extends ArrayAdapter<StoryListAdapter.StoryListAdapterItem>
{
	/**
	 * Title widths in dp, converted to pixels through the DipConverter. The narrower width leaves
	 * room for a thumbnail beside the title.
	 */
	private static final int STORY_TITLE_WIDTH				= 210;
	private static final int STORY_TITLE_WIDTH_WITHOUT_IMAGE= 310;

	private final DipConverter						_dipConverter;
	private final Context 							_context;
	private final List<StoryListAdapterItem>		_stories;
	private final LayoutInflater 					_inflater;
	private final BitmapCache 						_imageCache;
	private ImageUtil 								_imageUtil;
	
	/**
	 * Given to every native ad item present at construction. On a failed load it shrinks the row's
	 * height to zero over 300 ms, and only when the animation ends does it remove the item and
	 * refresh, so the row vanishes before positions shift.
	 */
	private NativeAdListItem.NativeAdListItemAdListener 			nativeAdListItemListener = new NativeAdListItem.NativeAdListItemAdListener() {
	   	public void nativeAdDidFailLoading(final NativeAdListItem adListItem, final ViewGroup viewGroup) {
	   		ObjectAnimator animation = ObjectAnimator.ofFloat(viewGroup, View.SCALE_Y, 0f); 
	   		animation.setDuration(300); 
	   		animation.addListener(new AnimatorListenerAdapter() {
	   			@Override
	   			public void onAnimationEnd(Animator animation) { 
	   				super.onAnimationEnd(animation);
	   				// _stories is the list the superclass was built with, so this removal changes
	   				// what getCount and getItem report.
	   				StoryListAdapter.this._stories.remove(adListItem);
	   				StoryListAdapter.this.notifyDataSetChanged();
	   			} 
	   		}); 
	   		animation.start();
    	}
	};
	
	public StoryListAdapter(Context context, List<StoryListAdapterItem> stories, DipConverter dipConverter)
	{
		super(context, R.layout.list_row_story, stories);
		this._stories = stories;
		
		// Only items already in the list at this point get the failure listener. An item added
		// later keeps a null listener, and its failed row is not collapsed.
		for(StoryListAdapterItem item : _stories)	{
			if(item instanceof NativeAdListItem)	{
				NativeAdListItem nativeAdListItem = (NativeAdListItem)item;
				nativeAdListItem.adResultlistener = nativeAdListItemListener;
			}
		}
		
		this._context = context;
		this._dipConverter = dipConverter;
		this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._imageCache = BitmapMemoryCache.create();	
	}

	@Override
	public int getItemViewType(int position)
	{
		// The order of the checks matters. MainStoryListItem extends StoryListItem, so it must be
		// tested first, or main stories would get the plain story type.
		final StoryListAdapterItem storyItem = _stories.get(position);
		final int result;

		if (storyItem instanceof GalleryListItem)
		{
			result = ItemType.TYPE_GALLERY_ROW.ordinal();
		}
		else if (storyItem instanceof MainStoryListItem)
		{
			result = ItemType.TYPE_MAIN_STORY_ROW.ordinal();
		}
		else if (storyItem instanceof StoryListItem)
		{
			result = ItemType.TYPE_STORY_ROW.ordinal();
		}
		else if (storyItem instanceof AdMobAdListItem)	{
			result = ItemType.TYPE_AD_ROW.ordinal();
		}
		else if (storyItem instanceof NativeAdListItem) {
			result = ItemType.TYPE_NATIVE_AD_ROW.ordinal();
		}
		else
		{
			Log.e("Unexpected item type " + String.valueOf(storyItem.getClass()));
			result = -1;
		}

		return result;
	}

	@Override
	public int getViewTypeCount()
	{
		// There is one view type per ItemType constant, so the list recycles a row only into a
		// position of the same type.
		return ItemType.values().length;
	}

	@Override
	public View getView(int position, final View view, ViewGroup parent)
	{
		View result;
		final ItemType itemType = ItemType.values()[getItemViewType(position)];

		// Ad rows ignore the recycled view. Each ad item owns the row it was first bound to and
		// returns that row later, so a loaded ad is not reloaded on scroll.
		if (itemType == ItemType.TYPE_AD_ROW)
		{
			result = bindAdView((AdListItem)_stories.get(position), parent);
		}
		else if (itemType == ItemType.TYPE_NATIVE_AD_ROW)
		{
			final NativeAdListItem nativeListItem = (NativeAdListItem) _stories.get(position);
			result = bindNativeAdView(nativeListItem, parent);
		}
		else	{
			// A recycled view of the matching type is reused. Otherwise a fresh row is inflated
			// for the item's type, and either way it is fully rebound below.
			result = view;

			if (result == null)
			{
				switch (itemType)
				{
					case TYPE_MAIN_STORY_ROW:
						result = newMainStoryRowView(parent);
						break;

					case TYPE_STORY_ROW:
						result = newStoryRowView(parent);
						break;

					case TYPE_GALLERY_ROW:
						result = newGalleryRowView(parent);
						break;
				}
			}

			bindStoryOrGalleryView(_stories.get(position), result);
		}

		return result;
	}

	/**
	 * The row is inflated against the parent so it gets layout params, but it is not attached,
	 * because the list view attaches the returned row itself.
	 */
	private View newMainStoryRowView(ViewGroup parent)
	{
		return _inflater.inflate(R.layout.list_row_main_story, parent, false);
	}

	private View newStoryRowView(ViewGroup parent)
	{
		return _inflater.inflate(R.layout.list_row_story, parent, false);
	}

	private View newGalleryRowView(ViewGroup parent)
	{
		return _inflater.inflate(R.layout.list_row_gallery, parent, false);
	}

	private ViewGroup newAdRowView(ViewGroup parent)
	{
		return (ViewGroup)_inflater.inflate(R.layout.list_row_ad, parent, false);
	}
	
	private ViewGroup newNativeAdRowView(ViewGroup parent)
	{
		return (ViewGroup)_inflater.inflate(R.layout.list_row_native_ad, parent, false);
	}	
	
	/**
	 * Looks up the same image, title and time ids in all three story and gallery layouts, then
	 * fills them from whichever item kind is given.
	 */
	private void bindStoryOrGalleryView(final StoryListAdapterItem storyItem, final View row)
	{
		final DownloadableImageView storyImage = (DownloadableImageView) row.findViewById(R.id.storyImage);
		final TextView storyTitle = (TextView) row.findViewById(R.id.storyTitle);
		final TextView storyTime = (TextView) row.findViewById(R.id.storyTime);
		final Optional<GalleryEntry> listPhoto;
		final String storyTimeValue;
		final boolean needsSetImage;

		if (storyItem instanceof AbstractStoryListItem)
		{
			final StoryData story = ((AbstractStoryListItem)storyItem).story;

			// The time text reads as the relative age followed by the localized "ago" string. A
			// story without a timestamp shows an empty time.
			if (story.getTimeStamp() != null)
			{
				storyTimeValue = String.format("%s %s", Tools.getTimeDifference(story.getDate()), _context.getResources().getString(R.string.ago));
			}
			else
			{
				storyTimeValue = "";
			}

			storyTitle.setText(story.getTitle());

			// Main stories set their image directly, using a placeholder drawable when there is
			// none. They skip the width and visibility step below and keep the title styling from
			// their own layout.
			if (storyItem instanceof MainStoryListItem)
			{
				listPhoto = Optional.absent();
				needsSetImage = false;

				if (story.hasImage())
				{
					setStoryImage(story.getArticleTopPhoto(), storyImage);
				}
				else	{
					storyImage.setImageResource(R.drawable.list_news_thumb);
				}
			}
			else
			{
				listPhoto = Optional.fromNullable(story.getArticleTopPhoto());
				needsSetImage = true;
				// The typeface is applied after the text appearance, so that the style's own font
				// settings do not replace it.
				storyTitle.setTextAppearance(_context, R.style.storyTitle);
				storyTitle.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/helvetica_lt_std_bold.otf"));
			}
		}
		else if (storyItem instanceof GalleryListItem)
		{
			final GalleryListItem galleryItem = (GalleryListItem)storyItem;
			listPhoto = Optional.fromNullable(galleryItem.galleryImage);
			needsSetImage = true;
			storyTitle.setText(galleryItem.galleryTitle);
			storyTitle.setTextAppearance(_context, R.style.featuredStoryTitle);
			storyTitle.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/helvetica_lt_std_bold.otf"));
			storyTimeValue = "";
		}
		else
		{
			// A null Locale makes String.format apply no localization.
			Log.e(String.format((Locale)null, "Got an unrecognized story list item of class %s", storyItem.getClass()));
			return; // bail out early
		}

		storyTime.setText(storyTimeValue);

		// With a photo, the title is limited to 210 dp and the image is shown. Without one, the
		// image is GONE and the title widens to 310 dp. Visibility is set in both cases because a
		// recycled row may come from an item of the other case.
		if (needsSetImage)
		{
			if (listPhoto.isPresent())
			{
				setStoryImage(listPhoto.get(), storyImage);

				// set max width of story title if image is present
				storyTitle.setMaxWidth(_dipConverter.dipToPixels(STORY_TITLE_WIDTH));

				storyImage.setVisibility(View.VISIBLE);

				storyTitle.setWidth(_dipConverter.dipToPixels(STORY_TITLE_WIDTH));
			}
			else
			{
				storyImage.setVisibility(View.GONE);
				storyTitle.setWidth(_dipConverter.dipToPixels(STORY_TITLE_WIDTH_WITHOUT_IMAGE));
			}
		}
	}

	/**
	 * A banner row is inflated and bound only on first display. AdMobAdListItem.bind records the
	 * row in adRowLayout, so every later call returns that same view.
	 */
	private View bindAdView(final AdListItem adItem, final ViewGroup parent)
	{
		final View result;

		if (adItem.adRowLayout.isPresent())
		{
			result = adItem.adRowLayout.get();
		}
		else
		{
			final ViewGroup adRow = newAdRowView(parent);

			adItem.bind(adRow);
			
			result = adRow;
		}

		return result;
	}
	
	
	/**
	 * Follows the same reuse rule as bindAdView. A new native row starts with its title, image and
	 * sponsor views hidden, so nothing shows until onFill fills them, makes them visible and hides
	 * the progress bar.
	 */
	private View bindNativeAdView(final NativeAdListItem adItem, final ViewGroup parent) {
		final View result;
		if (adItem.adRowLayout.isPresent()) {
			result = adItem.adRowLayout.get();
		} else {
			
			final ViewGroup nativeAdRowGroup = newNativeAdRowView(parent);
			final DownloadableImageView storyImage = (DownloadableImageView) nativeAdRowGroup.findViewById(R.id.storyImage);
	 		final TextView storyTitle = (TextView) nativeAdRowGroup.findViewById(R.id.storyTitle);
			final TextView sponsorName = (TextView) nativeAdRowGroup.findViewById(R.id.sponsorName);
			// starting without ads.
			
			storyTitle.setVisibility(View.INVISIBLE);
			storyImage.setVisibility(View.INVISIBLE);
			sponsorName.setVisibility(View.INVISIBLE);
						
			// If the item has no request builder, bind reports failure at once through
			// adResultlistener. That can start the collapse animation before this row has even
			// been returned to the list.
			adItem.bind(nativeAdRowGroup, _dipConverter);
			
			result = nativeAdRowGroup;
		}

		return result;	
	} 
	

	private void setStoryImage(GalleryEntry entry, DownloadableImageView imageView)
	{
		final String url = getImageUtil(imageView).qualifyUrl(entry.getImageURL());
		imageView.setImageUrl(url);
	}

	/**
	 * ImageUtil is created from the first view that needs it and is then reused for every row.
	 */
	private ImageUtil getImageUtil(View view)
	{
		if (_imageUtil == null)
		{
			_imageUtil = new ImageUtil(view);
		}

		return _imageUtil;
	}

	/**
	 * getView turns the value from getItemViewType back into a constant by indexing values() with
	 * it. Ordinals therefore act as the view type ids.
	 */
	private enum ItemType
	{
		TYPE_MAIN_STORY_ROW,
		TYPE_STORY_ROW,
		TYPE_GALLERY_ROW,
		TYPE_AD_ROW,
		TYPE_NATIVE_AD_ROW;
	}

	/**
	 * Marker type for anything the adapter can show. The row kind is decided purely by the item's
	 * concrete class.
	 */
	public interface StoryListAdapterItem {	

	}

	public static abstract class AbstractStoryListItem implements StoryListAdapterItem
	{
		public final StoryData story;

		public AbstractStoryListItem(StoryData story)
		{
			this.story = story;
		}
	}

	public static class StoryListItem extends AbstractStoryListItem
	{
		public StoryListItem(StoryData story)
		{
			super(story);
		}
	}

	/**
	 * Because this extends StoryListItem, instanceof StoryListItem is also true for main stories.
	 */
	public static class MainStoryListItem extends StoryListItem
	{
		public MainStoryListItem(StoryData story)
		{
			super(story);
		}
	}

	public static class GalleryListItem implements StoryListAdapterItem 
	{
		public final String galleryTitle;
		public final GalleryEntry galleryImage;

		public GalleryListItem(String title, GalleryEntry image)
		{
			this.galleryTitle = title;
			this.galleryImage = image;
		}
	}

	/**
	 * Shared ad state. adRowLayout stays absent until a subclass's bind records a row, after which
	 * the adapter keeps returning that row.
	 */
	public static class AdListItem implements StoryListAdapterItem 
	{
		public AdProperties adProperties;
		public AdView adView;
		public Optional<ViewGroup> adRowLayout = Optional.absent();
		public String fullAdUnitId;
		
		protected Activity activity;
		public AdListItem() {}
		
		public void bind(final ViewGroup layout) {}
	}
	
	public static class AdMobAdListItem extends AdListItem	{
		public final AdSize adSize = AdSize.BANNER;
		public final PostmediaAdRequest adRequest;

		/**
		 * bind records adRowLayout right after calling loadAd, and onAdLoaded reads it to hide the
		 * row's progress bar. When the user opens the ad, the action is logged and a fresh ad is
		 * requested for the same view.
		 */
		private AdListener adListener = new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				Log.d("onFailedToReceiveAd");
				AdDebugUtils.showAdFailedDialogIfNeeded("Inline", fullAdUnitId, adSize, adRequest, activity, errorCode);
			}

			public void onAdLeftApplication() {
				Log.d("onAdLeftApplication");
			}

			public void onAdLoaded() {
				Log.d("onReceiveAd");
				adRowLayout.get().findViewById(R.id.progressBar).setVisibility(View.GONE);				
				AdDebugUtils.showAdOpenedDialogIfNeeded("Inline", fullAdUnitId, adSize, adRequest, activity);

			}

			public void onAdOpened() {
				AnalyticsManager.getSharedManager().logAction("Advertisement opened");
				adView.loadAd(adRequest.getGoogleAdRequest());
			}
		};

		/**
		 * The banner AdView is built up front with a fixed banner size and the property's ad unit,
		 * so bind only has to attach it and start loading.
		 */
		public AdMobAdListItem(Activity activity, AdProperties adProperties, PostmediaAdRequest adRequest) {
			this.adProperties = adProperties;
			this.adRequest = adRequest;
			this.activity = activity;
			fullAdUnitId = adProperties.getAdUnitId();
		    adView = new AdView(activity);
		    adView.setAdSize(adSize);
		    adView.setAdUnitId(adProperties.getAdUnitId());
		    Log.d("StoryListAdapter.AdListItem initialization adUnitId: " ,adProperties.getAdUnitId());
		    adView.setAdListener(adListener);
		}

		/**
		 * Adds the prebuilt AdView to the row at full width and wrap-content height, starts the
		 * load, and records the row so later getView calls reuse it.
		 */
		public void bind(final ViewGroup layout) {
			Log.d("StoryListAdapter.AdMobAdListItem.bind");
			RelativeLayout.LayoutParams adRowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(adView,adRowLayoutParams);
			adView.loadAd(adRequest.getGoogleAdRequest());
			adRowLayout = Optional.of(layout);
		}
	}
	
	/**
	 * Loads one native ad row in three stages: the constructor prepares a request builder, bind
	 * starts the request, and the NativeAdListener callbacks onError and onFill report back. Both
	 * callbacks post their view changes to mainThreadHandler.
	 */
	public static class NativeAdListItem extends AdListItem implements NativeAdListener {
		public PostmediaAdRequest postmediaAdRequest; 
		
		public  NativeAdRequest nativeAdRequest; 
		public  final NativeAdRequest.Builder adRequestBuilder;
		/**
		 * The no-argument Handler constructor uses the looper of the thread that creates the item,
		 * so posted runnables run on that thread.
		 */
		private Handler mainThreadHandler = new Handler();
		public  ViewGroup rowViewGroup; 
		/**
		 * Set to true when no request can be built or when onError arrives. onFill leaves it
		 * unchanged.
		 */
		public  Boolean didFailLoadingAd;
		
		public interface NativeAdListItemAdListener {
			void nativeAdDidFailLoading(final NativeAdListItem adListItem, final ViewGroup viewGroup);
		}	
		public NativeAdListItemAdListener adResultlistener;
		public DipConverter dipConverter;
		public NativeAd nativeAd;
		public NativeAdListItem(Activity activity, AdProperties adProperties, PostmediaAdRequest adRequest) {
			this.adProperties = adProperties;
			this.activity = activity;
			postmediaAdRequest = adRequest;
			nativeAd = null; 
			adResultlistener = null;
			didFailLoadingAd = false;   
			fullAdUnitId = adProperties.getNativeAdUnitId();
			// adRequestBuilder stays null when native requests are unavailable or no property id
			// is set; bind then fails the row as an ad error would.
			if (NativeAdRequest.isAvailable()) {	
				String nativeAdPropertyId =  adProperties.getNativeAdPropertyId(); 
				if (Strings.isNullOrEmpty(nativeAdPropertyId)) {
					adRequestBuilder = null; 
				} else {
					// Copies the request's custom parameters and adds test=yes when test native
					// ads are enabled. It then wraps them in a DFPAdUnit with the native ad unit
					// id and the fixed "2x2" size string.
					final Properties customParameters = new Properties();
					customParameters.putAll(adRequest.getCustomParameters());
					if (adProperties.useTestNativeAds) {
						customParameters.put("test", "yes");
					}
					final DFPAdUnit inlineAdUnit = new DFPAdUnit(
							fullAdUnitId,
							"2x2",
							customParameters
					);
					// this implements the NativeAdListener interface
					adRequestBuilder = new NativeAdRequest.Builder(activity,
							adProperties.getNativeAdPropertyId(),
							inlineAdUnit, 
							null, 
							this
					);
					
				}
			} else {
				adRequestBuilder = null;
			}				
		}
 
		/**
		 * Stores the row and the DipConverter that the posted callback runnables later use, so
		 * bind must run before any callback. adRowLayout is set even on failure, so getView
		 * returns this row until the collapse removes the item.
		 */
		public void bind(final ViewGroup layout, DipConverter dipConverter) {
			Log.d("StoryListAdapter.NativeAdListItem.bind");

			this.dipConverter = dipConverter;
			this.rowViewGroup = layout;
			if (adRequestBuilder == null) {
				didFailLoadingAd = true;
				if (adResultlistener != null) {
					adResultlistener.nativeAdDidFailLoading(this, layout);
				}
			} else {
				// A request is built and started on each bind. The adapter binds an item only
				// once, because adRowLayout is present afterwards.
				nativeAdRequest = adRequestBuilder.build();
				nativeAdRequest.start();
			}
			adRowLayout = Optional.of(layout);
		}
		
		
		@Override
		public void onError(NativeAdError error) {
			Log.w("===========> Native ad error <============");
			Log.w(String.format((Locale) null,"=> Description: %s", error.toString()));
			
			AdDebugUtils.showAdFailedDialogIfNeeded("Inline", fullAdUnitId, new AdSize(2,2), postmediaAdRequest, activity, Optional.of("Native ad error: " + error.toString()));
			// The ad is cleared and the failure flag set before the listener is posted. The
			// listener then runs on the handler's thread with the row recorded by bind.
			nativeAd = null; // NULL out the ad
			didFailLoadingAd = true; 

			Runnable mainThreadRunnable = new Runnable() {
				@Override
				public void run() {
					if (adResultlistener != null) {
						adResultlistener.nativeAdDidFailLoading(NativeAdListItem.this,rowViewGroup);
					}
				}
			};
			
			mainThreadHandler.post(mainThreadRunnable);
		}

		@Override
		public void onFill(final NativeAd nativeAd) {

			// Stores the ad, then moves every view change into a runnable posted to the handler.
			this.nativeAd  = nativeAd;  
			Log.d("native ad filled");
			
			// Hide progress bar
			// Since we know the ad, we'll fill it
			Runnable mainThreadRunnable = new Runnable() {
				@Override
				public void run() {
					 

					AdDebugUtils.showAdOpenedDialogIfNeeded("Inline", fullAdUnitId, new AdSize(2,2), postmediaAdRequest, activity);

					rowViewGroup.findViewById(R.id.progressBar).setVisibility(View.GONE);
					
					// Set up basic views
					final DownloadableImageView storyImage = (DownloadableImageView) rowViewGroup.findViewById(R.id.storyImage);
		 			final TextView storyTitle = (TextView) rowViewGroup.findViewById(R.id.storyTitle);
					final TextView sponsorName = (TextView) rowViewGroup.findViewById(R.id.sponsorName);
					
					// The title gets the same 210 dp width as story rows that show an image.
					storyTitle.setMaxWidth(dipConverter.dipToPixels(STORY_TITLE_WIDTH));
					storyTitle.setWidth(dipConverter.dipToPixels(STORY_TITLE_WIDTH));
					
					sponsorName.setVisibility(View.VISIBLE);									
					storyTitle.setVisibility(View.VISIBLE);
					storyImage.setVisibility(View.VISIBLE);

					// Set the text views text fields
					storyTitle.setText(nativeAd.getTitle());
					// The thumbnail is asked for at the image view's measured size, which is zero
					// if the view has not been measured yet. With no thumbnail that fits, the image
					// is left empty.
					Uri thumbnailUri = nativeAd.getThumbnailImageUri(storyImage.getMeasuredWidth(), storyImage.getMeasuredHeight());
					String imageURLString = thumbnailUri == null ? "" : thumbnailUri.toString();
					
					// Set the image from URL, sized to the container's measured dimensions.
					storyImage.setImageUrl(imageURLString);
					// Get the ad type for display in sponsor header
					String adType = nativeAd.getCustomFields().getProperty("Type");
					// The part before the first '&' is the label; a missing Type, or one with no '&', is dropped
					// and "SPONSORED CONTENT" is shown. For "Promoted&x" the label is "Promoted: "
					// followed by the sponsor name.
					int index = adType == null ? -1 : adType.indexOf("&");
					if ( -1 == index ) {
						adType = null;
					} 
					if (adType != null && index < adType.length() ) {
						adType = adType.substring(0,index);
					}					
					
					// The bold typeface is passed to putNextSpan before the prefix or fallback
					// text. The black typeface is passed before the sponsor name.
					SpannableStringBuilder nativeAdLabelBuilder = new SpannableStringBuilder();
					CustomTypefaceSpan.putNextSpan(nativeAdLabelBuilder, TextViewHelveticaBold.loadCustomTypeface(activity));
					if (adType	!= null) {
						 
						nativeAdLabelBuilder.append(adType + ": ");
						CustomTypefaceSpan.putNextSpan(nativeAdLabelBuilder, TextViewHelveticaBlack.loadCustomTypeface(activity));
						nativeAdLabelBuilder.append(nativeAd.getSponsorName()); 
						
					} else {
						nativeAdLabelBuilder.append("SPONSORED CONTENT");	
					}
					sponsorName.setText(nativeAdLabelBuilder);
				}
			};
			mainThreadHandler.post(mainThreadRunnable);
			
			
		}
	}
}
