/*
 * Shows one news section as a list of stories with inline ads, a breaking-news header, a sliding
 * drawer of sections and an optional takeover ad. Every load goes through CacheHelper and starts
 * by fetching the entry endpoint, whose result then drives the metadata, section, breaking-news
 * and ad requests at their own priorities. onCreate shows a loading dialog and hides the story
 * list. The list is revealed only once the metadata attempt has finished and the section has
 * loaded. Async callbacks check _isResumed before showing UI, and _sectionData stays null until
 * the first section arrives, which gates ads and analytics.
 */
package com.ixdeto.ottawacitizen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.advertisement.AdDebugUtils;
import com.ixdeto.ottawacitizen.advertisement.AdLocation;
import com.ixdeto.ottawacitizen.advertisement.AdProperties;
import com.ixdeto.ottawacitizen.advertisement.OnAdStateListener;
import com.ixdeto.ottawacitizen.advertisement.PageType;
import com.ixdeto.ottawacitizen.advertisement.PostmediaAdRequest;
import com.ixdeto.ottawacitizen.advertisement.TakeoverAdHelper;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.analytics.SectionActivityContextImpl;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.SectionIndex;
import com.ixdeto.ottawacitizen.models.SerializableList;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.BreakingNewsServiceCall;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.MetaDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.utils.Constants;
import com.ixdeto.ottawacitizen.utils.DipConverter;
import com.ixdeto.ottawacitizen.utils.PopupManager;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;
import com.ixdeto.ottawacitizen.utils.SectionDispatcher;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.BreakingNewsView;
import com.ixdeto.ottawacitizen.views.MultiDirectionSlidingDrawer;
import com.ixdeto.ottawacitizen.views.SectionListAdapter;
import com.ixdeto.ottawacitizen.views.StoryListAdapter;
import com.ixdeto.ottawacitizen.views.TextViewHelveticaBold;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SectionActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,
                   View.OnClickListener,
                   View.OnTouchListener,
                   OnAdStateListener {
  private static final String TAG = "SectionActivity";

  // how many stories should be shown before having an ad
  private static final int FIRST_AD_INDEX = 3;

  // how many stories should be between ads
  private static final int AD_SEPARATION = 5;

  /**
   * The drawer that holds the sections list; it is closed in onStop and before switching to
   * another section.
   */
  private MultiDirectionSlidingDrawer _slidingDrawer;
  private ListView                    _sectionsListView;
  private RelativeLayout              _slidingDrawerHandle;
  private ImageView                   _slidingDrawerIcon;
  private ViewGroup                   _headlinesHeader;
  private String                      _sectionName;
  private String                      _sectionId;
  private Dialog                      _connectionErrorDialog;
  private ListView                    _storiesListView;
  private TextViewHelveticaBold       _slidingDrawerTitle;
  private Dialog                      _downloadProgress;

  // Breaking News
  private BreakingNewsView _breakingNewsLayout;

  /**
   * Null until the first successful section fetch; showAd, onResume's analytics and
   * showBreakingNewsStory depend on it being set.
   */
  private SectionData _sectionData;
  private MetaData    _metaData;

  private CacheHelper _cacheHelper;
  /**
   * Set after the metadata fetch succeeds or fails, so the loading dialog never waits on metadata
   * forever.
   */
  private boolean     _triedToFetchMetadata;
  /**
   * Set only when section data arrives, never on error, so a failed section fetch keeps the story
   * list hidden.
   */
  private boolean     _triedToFetchSection;
  /**
   * Blocks repeated launches, because one gesture delivers several touch events to onTouch;
   * onResume clears it.
   */
  private boolean     _isBreakingNewsTouched;
  private boolean     _isSectionAfterSplash;
  /**
   * Read from the launch intent; section switches build intents without this extra, so they
   * default to false.
   */
  private boolean     _isTakeoverAdNeeded;
  /**
   * Set by onFinishAd so that later window-focus changes don't start the takeover again.
   */
  private boolean     _isTakeoverAdFinished;
  /**
   * True between onResume and onPause; late cache callbacks check it before showing the error
   * popup or the takeover.
   */
  private boolean     _isResumed;

  private DipConverter _dipConverter;

  /**
   * Preference key under which onFinishAd stores the time the takeover finished, in epoch
   * milliseconds.
   */
  public static final String USER_PREFS_TAKEOVER_LAST_DISPLAYED_MILLIS =
      "com.ixdeto.ottawacitizen.views.USER_PREFS_TAKEOVER_LAST_DISPLAYED_MILLIS";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.headlines_index);

    _storiesListView = (ListView)findViewById(R.id.storiesList);
    _storiesListView.setVerticalFadingEdgeEnabled(false);

    updateTitleBar();

    _slidingDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.slidingDrawer);
    // Sizes the drawer to the full device height in pixels, replacing the layout's own height.
    _slidingDrawer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                   Tools.getDeviceHeightInPixel(this)));

    // The header is added before any adapter is set, which older Android versions require for
    // addHeaderView.
    _storiesListView.addHeaderView(addHeadersToStoriesListView());
    // The list stays invisible until tryToHidePopup sees both fetch flags set.
    showDownloadProgress();
    _storiesListView.setVisibility(View.INVISIBLE);

    LinearLayout footerView =
        (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer_whitespace, null);
    // Passing false makes the whitespace footer non-selectable, so it can't be clicked.
    _storiesListView.addFooterView(footerView, null, false);

    // Must exist before fetchMetaData below, which uses it right away.
    _cacheHelper = new CacheHelper(this);

    _sectionId = getIntent().getStringExtra(SectionDispatcher.SECTION_ID);
    _sectionName = getIntent().getStringExtra(SectionDispatcher.SECTION_NAME);
    _isTakeoverAdNeeded =
        getIntent().getBooleanExtra(SectionDispatcher.TAKEOVER_AD, false);
    // Besides the metadata, this also requests the section once the entry endpoint loads; onResume
    // requests the same section again, and the equality check in fetchSection keeps the second
    // result from rebuilding the list.
    fetchMetaData();

    // Record the weather update time
    Tools.setLongUserPreference(this, PostMediaConfig.LAST_WEATHER_UPDATE_TIME, System.currentTimeMillis());

    _isSectionAfterSplash =
        getIntent().getBooleanExtra(SectionDispatcher.IS_SECTION_AFTER_SPLASH, false);
    _dipConverter = new DipConverter(getResources());
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Closing here means the user returns to a closed drawer; the analytics stop pairs with the
    // start in onStart.
    if (_slidingDrawer.isOpened()) {
      _slidingDrawer.meroAnimateClose();
    }
    AnalyticsManager.getSharedManager().stopActivity(this);
  }

  /**
   * Opens the breaking-news story in its own activity. The section-name extra comes from the
   * loaded _sectionData, so it must be non-null; touches reach this only through the breaking-news
   * header.
   */
  private void showBreakingNewsStory(String relatedStoryId) {
    Intent breakingStoryIntent = new Intent(getBaseContext(), BreakingNewsActivity.class);
    breakingStoryIntent.putExtra(Constants.EXTRA_STORY_ID, relatedStoryId);
    _sectionName = getIntent().getStringExtra(SectionDispatcher.SECTION_NAME);
    breakingStoryIntent.putExtra(SectionDispatcher.SECTION_NAME, _sectionData.getName());
    breakingStoryIntent.putExtra(Constants.EXTRA_IS_BREAKING_NEWS, true);
    startActivity(breakingStoryIntent);
  }

  /**
   * Every intent launched from here, including section switches and browser views, gets the
   * section context attached; fromNullable allows launches before any section has loaded.
   */
  @Override
  public void startActivity(Intent intent) {
    SectionActivityContextImpl.addToIntent(intent, this, Optional.fromNullable(_sectionData));
    super.startActivity(intent);
  }

  /**
   * Two chained background requests: the entry endpoint, then the breaking news built from it. The
   * stories are handed to the BreakingNewsView inside the list header, with this activity as its
   * touch listener. It runs from onStart, so the header is refreshed each time the screen becomes
   * visible.
   */
  private void fetchBreakingNews() {
    _cacheHelper.get(new EntryServiceCall(), new BaseCacheCallback() {
      @Override
      public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
        final EntryEndpointData entry = (EntryEndpointData)object;

        _cacheHelper.get(new BreakingNewsServiceCall(entry), new CacheCallback() {
          @Override
          public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
            Log.d("Breaking news !!!!");
            SerializableList<StoryData> breakingNewsStories = (SerializableList<StoryData>)object;
            _breakingNewsLayout = (BreakingNewsView)_headlinesHeader.findViewById(R.id.breakingNews);
            _breakingNewsLayout.setStories(breakingNewsStories);
            _breakingNewsLayout.setOnTouchListener(SectionActivity.this);
          }

          @Override
          public void onCacheError(int resultCode, Bundle resultData) {
            // Breaking-news failures are only logged; the header keeps whatever it showed before.
            Log.e("failed to get breaking news: " + resultData.getString(ServiceCall.MESSAGE_KEY));
          }
        }, PrioritizedTask.PriorityClass.BACKGROUND);
      }
    }, PrioritizedTask.PriorityClass.BACKGROUND);
  }

  @Override
  protected void onResume() {
    // Clearing the touch flag lets a returning user open breaking news again. Analytics fire here
    // only for an already loaded section; on a first load the section callback sends them instead.
    super.onResume();
    _isResumed = true;
    _isBreakingNewsTouched = false;
    if (_sectionData != null) {
      sendAnalytics();
    }
    // Refetched on every resume; unchanged data is ignored in the callback, so the list keeps its
    // position.
    fetchSection(_sectionId);
  }

  @Override
  protected void onStart() {
    super.onStart();
    fetchBreakingNews();
    AnalyticsManager.getSharedManager().startActivity(this);
  }

  /**
   * Does nothing until section data exists. The entry endpoint is fetched at AD priority, and the
   * takeover starts only if the intent asked for it, it hasn't finished yet and the activity is
   * still resumed when the callback arrives.
   */
  private void showAd() {
    if (_sectionData != null) { // make sure we have the section info
      _cacheHelper.get(new EntryServiceCall(), new CacheCallback() {

        @Override
        public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
          if (_isResumed) {
            final EntryEndpointData entry = (EntryEndpointData)object;

            Log.d("SHOW TAKEOVER AD");
            // decide if we're showing takeover and run it
            if (_isTakeoverAdNeeded && !_isTakeoverAdFinished) {
              showTakeoverAd(entry);
            }

          }
        }

        @Override
        public void onCacheError(int resultCode, Bundle resultData) {
          // TODO handle this error
          Log.e(String.format("couldn't load start endpoint. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
        }
      }, PrioritizedTask.PriorityClass.AD);

    }
  }

  /**
   * The listener is this activity, so the helper's onFinishAd call records the display time and
   * marks the takeover finished.
   */
  protected void showTakeoverAd(EntryEndpointData entry) {
    Log.d("Start showing Takeover Ad");
    final TakeoverAdHelper takeover = new TakeoverAdHelper(this, entry.getFullAdUnitId(this));
    takeover.setAdStateListener(this);
    takeover.showTakeoverAd();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Runs each time the window regains focus, for example after a dialog closes; showAd's own
    // checks decide whether anything is shown.
    if (hasFocus) {
      showAd();
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Dismissing here closes the loading dialog opened before an article launch and clears
    // _isResumed so pending callbacks show nothing.
    hideDownloadProgress();
    _isResumed = false;
  }

  @Override
  public void onDestroy() {
    hideDownloadProgress();
    super.onDestroy();
  }

  /**
   * Routes clicks from both lists. For the stories list, rowNumber counts the header row because
   * getAdapter returns the header-wrapping adapter. The header and footer were added without data,
   * so they match none of the item branches and do nothing.
   */
  public void onItemClick(AdapterView<?> parent, View rowView, int rowNumber, long id) {
    if (parent.equals(_sectionsListView)) {
      Log.d("sectionsList Row " + rowNumber + " clicked ");
      changeSections(rowNumber);
    }
    else if (parent.equals(_storiesListView)) {
      Log.d("storiesList Row " + rowNumber + " clicked ");

      StoryListAdapter.StoryListAdapterItem listItem =
          (StoryListAdapter.StoryListAdapterItem)_storiesListView.getAdapter().getItem(rowNumber);

      if (listItem instanceof StoryListAdapter.GalleryListItem) {
        startActivity(createGalleryIntent());
      }
      else if (listItem instanceof StoryListAdapter.AbstractStoryListItem) {
        // The loading dialog covers the gap until the article activity appears; onPause dismisses
        // it.
        showDownloadProgress();
        // Opening a story from the section listings
        StoryData story = ((StoryListAdapter.AbstractStoryListItem)listItem).story;
        startActivity(createArticleIntent(story));
      }
      else if (listItem instanceof StoryListAdapter.NativeAdListItem) {
        StoryListAdapter.NativeAdListItem nativeAdListItem = (StoryListAdapter.NativeAdListItem)listItem;
        if (nativeAdListItem.nativeAd != null) {
          // The 2x2 size matches what newInlineAdItem uses for native ad requests.
          AdDebugUtils.showAdOpenedDialogIfNeeded("Inline", nativeAdListItem.fullAdUnitId, new AdSize(2,2), nativeAdListItem.postmediaAdRequest, this);
          String destinationURL = nativeAdListItem.nativeAd.getDestination().toString();
          Boolean hideNavigationBar = true;
          // The custom field "Target_url" is parsed as a number, and a value that doesn't parse
          // counts as 0. Only a value above 1, such as "2", appends "appview" to the destination,
          // adding a slash first when the URL doesn't already end in one, and keeps the navigation
          // bar. A missing field, "1" or any non-numeric text leaves the URL unchanged and hides
          // the bar.
          String versionString = nativeAdListItem.nativeAd.getCustomFields().getProperty("Target_url");
          if (versionString != null) {
            Float versionNumber;
            try {
              versionNumber = Float.parseFloat(versionString);
            }
            catch (NumberFormatException e) {
              versionNumber = 0f;
            }
            if (versionNumber > 1) {
              if (destinationURL.charAt(destinationURL.length() - 1) == '/') {
                destinationURL = destinationURL.concat("appview");
              }
              else {
                destinationURL = destinationURL.concat("/appview");
              }
              hideNavigationBar = false;
            }
          }
          // The ad opens in the in-app web view with no title bar and a loading indicator.
          Intent i = WebActivity.newIntent(this, destinationURL, nativeAdListItem.nativeAd.getTitle());
          i.putExtra(WebActivity.INTENT_BACK_BUTTON_FOR_BROWSING_BOOL, false);
          i.putExtra(WebActivity.INTENT_HIDE_TITLE_BAR, true);
          i.putExtra(WebActivity.INTENT_HIDE_NAVIGATION_BAR, hideNavigationBar);
          i.putExtra(WebActivity.INTENT_SHOW_LOADING_INDICATOR, true);
          startActivity(i);
        }

      }

    }
  }

  @Override
  public void onClick(View v) {
    Log.d("Sliding Drawer Handle  clicked ");
    // These clicks are only logged; the handle and icon listeners are registered in
    // populateMetaData.
    if (v.equals(_slidingDrawerHandle)) {
      Log.d("Handle Clicked  clicked ");
    }
    if (v.equals(_slidingDrawerIcon)) {
      Log.d("Handle icon Clicked  clicked ");
    }
  }

  /**
   * Loads one section in two VISIBLE-priority steps, the entry endpoint and then the section data.
   * A failure at either step runs the same handler. That handler shows the no-connection popup
   * only while resumed, and its OK button dismisses it and reopens the last section saved by
   * saveSectionPreference.
   */
  private void fetchSection(final String sectionId) {
    // runnable that'll  be called incase we couldn't get the section stories
    final Runnable fetchErrorHandler = new Runnable() {
      @Override
      public void run() {
        if (_isResumed) {
          // no internet connection
          PopupManager popupManager = new PopupManager(SectionActivity.this);
          LinearLayout popUpNoConnectionView = (LinearLayout)popupManager.getNoConnectionPopupUI();
          Button okButton = (Button)popUpNoConnectionView.findViewById(R.id.okButton);
          final Dialog connectionErrorDialog =
              popupManager.showDialogPopUp(getResources().getString(R.string.pt_ConnectionError),
                                           popUpNoConnectionView,
                                           -1);
          // A reference is kept in _connectionErrorDialog; dismissal goes only through the OK
          // button's local copy.
          _connectionErrorDialog = connectionErrorDialog;
          okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              if (connectionErrorDialog != null) {
                connectionErrorDialog.dismiss();
                openLastSection();
              }
            }
          });
        }
      }
    };

    // load the new section data
    _cacheHelper.get(new EntryServiceCall(), new CacheCallback() {
      @Override
      public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
        final EntryEndpointData entry = (EntryEndpointData)object;
        _cacheHelper.get(new SectionDataServiceCall(entry, sectionId),

            new CacheCallback() {
              @Override
              public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
                SectionData cachedSectionData = (SectionData)object;
                // The list is rebuilt only for the first load or when equals reports different
                // data; a repeat resume with the same content changes nothing.
                if (_sectionData == null || !_sectionData.equals(cachedSectionData)) {
                  _sectionData = cachedSectionData;
                  _sectionName = _sectionData.getName();
                  // show the stories of this section
                  populateSection(_sectionData, entry);

                  // let us know we got the section from the service
                  _triedToFetchSection = true;
                  // The section flag is set after populateSection, so the list is filled before
                  // tryToHidePopup can make it visible.
                  tryToHidePopup();

                  // Stores the requested _sectionId, not the id inside the returned data, as the
                  // section openLastSection will reopen.
                  saveSectionPreference();
                  sendAnalytics();
                }
              }

              @Override
              public void onCacheError(int resultCode, Bundle resultData) {
                Log.e(String.format("failed to get the new section data. %d - %s",
                                    resultCode,
                                    resultData.getString(ServiceCall.MESSAGE_KEY)));
                fetchErrorHandler.run();
              }
            },
            PrioritizedTask.PriorityClass.VISIBLE);

      }

      @Override
      public void onCacheError(int resultCode, Bundle resultData) {
        Log.e(String.format("couldn't load start endpoint. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
        fetchErrorHandler.run();
      }
    }, PrioritizedTask.PriorityClass.VISIBLE);
  }

  /**
   * Builds one ad row for the stories list. adIndex is 1-based and location is a top, middle or
   * bottom value from addInlineAds. A native request uses the native property id and a 2x2 size,
   * while any other request is a standard banner. It reads _sectionData, which populateSection's
   * caller has already set.
   */
  private StoryListAdapter.AdListItem newInlineAdItem(EntryEndpointData entry, String location, int adIndex, Boolean useNativeAd) {
    String sectionName = _sectionData.getName();
    String adContentKey = _sectionData.getAdContentKey();

    AdProperties props =
        new AdProperties(entry.getAdsNetworkId(this), entry.getAdsSiteId(this), sectionName, adContentKey, PageType.INDEX,
                         location);
    props.useTestNativeAds = getResources().getBoolean(R.integer.native_ad_use_test_alias);
    props.setAdIndex(adIndex);

    StoryListAdapter.AdListItem item;

    if (useNativeAd) {
      props.setNativeAdPropertyId(entry.getNativeAdPropertyId(this));
      PostmediaAdRequest postmediaAdRequest = new PostmediaAdRequest(props, new AdSize(2, 2));
      item = new StoryListAdapter.NativeAdListItem(this, props, postmediaAdRequest);
    }
    else {
      PostmediaAdRequest postmediaAdRequest = new PostmediaAdRequest(props, AdSize.BANNER);
      item = new StoryListAdapter.AdMobAdListItem(this, props, postmediaAdRequest);
    }
    return item;
  }

  /**
   * Inserts ads into the item list in place. The loop limit is reread on each pass, so rows
   * inserted earlier count toward the positions of later ads. With 20 stories: the first ad is at
   * 3 and numAds is 17/5+1 = 4. A TOP banner goes in at 3, then a native ad at 5 and i becomes 4.
   * A MIDDLE banner goes in at 10 and a BOTTOM banner at 16. At i=22 the location array is used
   * up, so at most three banners are placed.
   */
  private void addInlineAds(List<StoryListAdapter.StoryListAdapterItem> stories, EntryEndpointData entry) {

    String[] adLocations = { AdLocation.TOP, AdLocation.MIDDLE, AdLocation.BOTTOM };

    // With no stories there is nothing to place ads between, and Math.min below could otherwise
    // put an ad at index 0.
    if (stories.isEmpty()) {
      return;
    }

    // Now add the inline ads. 
    int firstAdIndex = Math.min(FIRST_AD_INDEX, stories.size()); // Need to make sure you can index into the array.
    int ourAdIndex = 0;
    int numContentItems = stories.size() - firstAdIndex;
    int numAds = ((numContentItems) / AD_SEPARATION) + 1; // Make sure you get at least 1 ad.
    // The step is AD_SEPARATION + 1 because each inserted banner shifts the following stories down
    // by one; the <= bound allows an ad at the very end of a short list.
    for (int i = firstAdIndex; i <= stories.size(); i = i + AD_SEPARATION + 1) {
      if (ourAdIndex < adLocations.length) {

        String location;

        if (ourAdIndex == 0) {
          location = adLocations[0];
        }
        else if (ourAdIndex == numAds - 1) {
          location = adLocations[adLocations.length - 1];
        }
        else {
          location = adLocations[ourAdIndex];
        }

        stories.add(i, newInlineAdItem(entry, location, ourAdIndex + 1, false));
        // The extra native ad is added only after the first banner and only when two or more rows
        // follow it, which needs at least five stories. The i++ accounts for that extra row.
        if (i < stories.size() - 2 && ourAdIndex == 0) {
          stories.add(i + 2, newInlineAdItem(entry, location, ourAdIndex + 1, true));
          i++;
        }

        ourAdIndex++;
      }
    }
  }

  /**
   * Turns section data into list rows. The first story gets the large layout only if it has an
   * image. Ads are inserted next, then the gallery row at index 2 or at the end of a shorter list,
   * counted after the ads. A new adapter replaces the old one on each call, and an empty section
   * hides both the header and the list instead.
   */
  private void populateSection(SectionData section, EntryEndpointData entry) {
    // Get the list of stories sent by the service
    List<StoryData> stories = section.getAllStories();
    if (stories.size() == 0) {
      if (_headlinesHeader != null) {
        _headlinesHeader.setVisibility(View.GONE);
      }
      if (_storiesListView != null) {
        _storiesListView.setVisibility(View.GONE);
      }
    }
    else {
      ArrayList<StoryListAdapter.StoryListAdapterItem> storyItems = Lists.newArrayList();
      int i = -1;
      for (StoryData story : stories) {

        // The first story uses the main story layout if it has an image
        if (++i == 0 && story.hasImage()) {
          storyItems.add(new StoryListAdapter.MainStoryListItem(story));
          continue;
        }
        storyItems.add(new StoryListAdapter.StoryListItem(story));
      }
      // Then we add the ads. They'll manage themselves to draw the correct size
      addInlineAds(storyItems, entry);
      if (section.hasGallery()) {
        // The gallery is inserted after the ads, so its index counts ad rows as well as stories.
        storyItems.add(Math.min(2, storyItems.size()), new StoryListAdapter.GalleryListItem(section.getGalleryTitle(),
                                                                                            section.getGalleryPhoto()));
      }

      StoryListAdapter storiesListAdapter = new StoryListAdapter(getApplicationContext(), storyItems, _dipConverter);
      // TODO: Convert this to a lazy adapter so that only active images are loaded and
      // listview gets updated as images get downloaded
      if (_storiesListView != null) {
        _storiesListView.setAdapter(storiesListAdapter);
        _storiesListView.setDividerHeight(0);

        _storiesListView.setOnItemClickListener(this);
      }
    }
  }

  /**
   * Loads the drawer's metadata after the entry endpoint. Success and both failures all set
   * _triedToFetchMetadata, so the loading dialog depends only on the section fetch. The section
   * request starts in the entry callback right after the metadata request, and only when the
   * intent supplied a section id.
   */
  private void fetchMetaData() {
    Log.d("fetching metadata");

    final Runnable fetchErrorHandler = new Runnable() {
      @Override
      public void run() {
        _triedToFetchMetadata = true;
        tryToHidePopup();
      }
    };

    _cacheHelper.get(new EntryServiceCall(), new CacheCallback() {
      @Override
      public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
        final EntryEndpointData entry = (EntryEndpointData)object;
        _cacheHelper.get(new MetaDataServiceCall(entry), new BaseCacheCallback() {
          @Override
          public void onCachedDataReceived(int resultCode, Bundle resultData, Object object) {
            _metaData = (MetaData)object;
            populateMetaData(entry, _metaData);

            _triedToFetchMetadata = true;
            tryToHidePopup();
          }

          @Override
          public void onCacheError(int resultCode, Bundle resultData) {
            // TODO handle this error
            fetchErrorHandler.run();
          }
        }, PrioritizedTask.PriorityClass.VISIBLE);

        if (_sectionId != null) {
          fetchSection(_sectionId);
        }
      }

      @Override
      public void onCacheError(int resultCode, Bundle resultData) {
        // TODO handle this error
        Log.e(String.format("couldn't load start endpoint. %d - %s", resultCode, resultData.getString(ServiceCall.MESSAGE_KEY)));
        fetchErrorHandler.run();
      }

    }, PrioritizedTask.PriorityClass.VISIBLE);

  }

  /**
   * Fills the sections drawer and wires its handle and icon. The title uses the section name known
   * at that moment, either from the intent or from section data that loaded first, and is
   * upper-cased in the default locale.
   */
  private void populateMetaData(EntryEndpointData entry, MetaData metaData) {
    SectionListAdapter sectionsListAdapter = new SectionListAdapter(this, entry, metaData);
    _sectionsListView = (ListView)findViewById(R.id.sectionsList);

    _slidingDrawerTitle = (TextViewHelveticaBold)findViewById(R.id.slidingDrawerTitle);
    if (_sectionName != null) {
      _slidingDrawerTitle.setText(_sectionName.toUpperCase(Locale.getDefault()));
    }

    _slidingDrawerHandle = (RelativeLayout)findViewById(R.id.handle);
    _slidingDrawerHandle.setClickable(true);
    _slidingDrawerHandle.setOnClickListener(this);

    _slidingDrawerIcon = (ImageView)findViewById(R.id.slidingDrawerIcon);
    _slidingDrawerIcon.setClickable(true);
    _slidingDrawerIcon.setOnClickListener(this);

    if (_sectionsListView != null) {
      _sectionsListView.setAdapter(sectionsListAdapter);
      _sectionsListView.setDividerHeight(0);

      _sectionsListView.setOnItemClickListener(this);
    }
  }

  /**
   * Logs a section page view; callers make sure _sectionData is set first.
   */
  private void sendAnalytics() {
    AnalyticsManager.getSharedManager().logPageView(SectionActivityContextImpl.make(this, _sectionData),
                                                    EventContentType.Section);
  }

  private View addHeadersToStoriesListView() {
    // Inflated without a parent and kept in _headlinesHeader so fetchBreakingNews can later find
    // the breaking-news view inside it.
    ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.headlines_header, null);
    _headlinesHeader = header;

    // Based on data, the breaking news will show up after we fetch the data

    return header;
  }

  private void saveSectionPreference() {
    Tools.setStringUserPreference(this, Constants.UP_LAST_SECTION, _sectionId);
  }

  /**
   * Reopens the saved section with an empty name, so the new screen's drawer title stays blank
   * until its section data arrives.
   */
  private void openLastSection() {
    String lastSectionId = Tools.getStringUserPreference(this,
                                                         Constants.UP_LAST_SECTION);
    startActivity(createSectionIntent(lastSectionId, ""));
  }

  /**
   * sectionIndex is the drawer row, which maps straight to the adapter because the sections list
   * has no header. A real section starts a fresh SectionActivity with no transition and finishes
   * this one. An external section opens its URL with ACTION_VIEW, and any other item type is
   * ignored.
   */
  private void changeSections(int sectionIndex) {
    SectionListAdapter adapter = (SectionListAdapter)_sectionsListView.getAdapter();
    SectionListAdapter.SectionItem item = adapter.getItem(sectionIndex);

    if (item instanceof SectionListAdapter.RealSection) {
      // Hiding the list and clearing the title before the switch avoids showing the old section's
      // content during the swap.
      _storiesListView.setVisibility(View.INVISIBLE);
      _slidingDrawerTitle.setText("");
      _slidingDrawer.meroAnimateClose();

      SectionIndex nextSection = ((SectionListAdapter.RealSection)item).sectionIndex;
      Intent intent = createSectionIntent(nextSection.getId(), nextSection.getName());
      startActivity(intent);
      overridePendingTransition(0, 0);
      finish();

    }
    else if (item instanceof SectionListAdapter.ExternalSectionItem) {
      Intent browserIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(((SectionListAdapter.ExternalSectionItem)item).section.url));
      startActivity(browserIntent);
    }
  }

  /**
   * Story clicks happen only after populateSection, so _sectionData is set by the time this reads
   * its id.
   */
  private Intent createArticleIntent(StoryData story) {
    Intent launchArticle = new Intent(this, ArticleViewFlipperActivity.class);
    launchArticle.putExtra(Constants.EXTRA_STORY_ID, story.getId());
    launchArticle.putExtra(SectionDispatcher.SECTION_ID, _sectionData.getId());
    launchArticle.putExtra(SectionDispatcher.SECTION_NAME, _sectionName);
    return launchArticle;
  }

  private Intent createGalleryIntent() {
    Intent showGalleryForSection = new Intent(this, SectionGalleryGridActivity.class);
    showGalleryForSection.putExtra(SectionDispatcher.SECTION_ID, _sectionData.getId());
    showGalleryForSection.putExtra(SectionDispatcher.SECTION_NAME, _sectionName);
    return showGalleryForSection;
  }

  /**
   * CLEAR_TOP together with finish() in changeSections keeps a single section screen on the back
   * stack.
   */
  private Intent createSectionIntent(String sectionId, String sectionName) {
    Intent intent = new Intent(this, SectionActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(SectionDispatcher.SECTION_ID, sectionId);
    intent.putExtra(SectionDispatcher.SECTION_NAME, sectionName);
    return intent;
  }

  /**
   * Both flags are needed: the list appears only after the metadata attempt has ended and the
   * section has loaded, in either order.
   */
  private void tryToHidePopup() {
    if (_triedToFetchMetadata && _triedToFetchSection) {
      hideDownloadProgress();
      _storiesListView.setVisibility(View.VISIBLE);
    }
  }

  public void showDownloadProgress() {
    // Each call creates a new dialog and overwrites _downloadProgress, so hideDownloadProgress
    // dismisses only the most recent one.
    PopupManager popupManager = new PopupManager(this);
    _downloadProgress = popupManager.getLoadingPopUpDialog();
    _downloadProgress.show();
  }

  public void hideDownloadProgress() {
    if (_downloadProgress != null) {
      _downloadProgress.dismiss();
    }
  }

  // handle events for breaking news
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The first touch event of any kind on the breaking-news view opens the story now visible in
    // it and consumes the event. Later events are not consumed until onResume clears the flag, and
    // touches on other views return false.
    if (v == _breakingNewsLayout && !_isBreakingNewsTouched) {
      _isBreakingNewsTouched = true;
      showBreakingNewsStory(_breakingNewsLayout.getVisibleStoryData().getId());
      return true;
    }
    return false;
  }

  /**
   * Takeover show and hide events are only logged.
   */
  public void onShowAd() {
    Log.e("show ad");
  }

  public void onHideAd() {
    Log.e("* hide ad *");
  }

  @Override
  public void onFinishAd() {
    Log.d("Check _isSectionAfterSplash again after takeoverAd");

    // store when the takeover was last shown in user preferences
    Tools.setLongUserPreference(this,
                                USER_PREFS_TAKEOVER_LAST_DISPLAYED_MILLIS,
                                new java.util.Date().getTime());

    // With this set, showAd won't start the takeover again in this activity instance, however
    // often focus returns.
    _isTakeoverAdFinished = true;
  }

}
