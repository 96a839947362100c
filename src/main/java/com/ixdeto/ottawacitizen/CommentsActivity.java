/*
 * Shows the reader comments for one story in a WebView. onCreate reads the required story id and
 * the optional section id from the launching Intent. fetchStory then resolves the story through
 * the cache: first the entry endpoint, then either the section's story list or a direct story
 * call, falling back to the direct call when the section lacks the story. Once a story is known,
 * its title is shown and a comments page for its base URL is loaded, and the page's script calls
 * back through JSObject to reveal the content. Pop-up windows opened by the page become
 * WebFragments on the back stack.
 */
package com.ixdeto.ottawacitizen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.BaseActivityContext;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.base.ActivityHelper;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.BaseCacheCallback;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.servicecall.StoryServiceCall;
import com.ixdeto.ottawacitizen.views.TitleBar;
import com.welvotec.library.logging.Log;

import java.util.Locale;

public class CommentsActivity extends FragmentActivity implements TitleBar.TitleBarProvider {
		
	/**
	 * Extra keys are prefixed with the class name so they cannot collide with extras set by other
	 * components.
	 */
	public static final String ARG_STORY_ID = CommentsActivity.class.getName() + ".STORY_ID";
	public static final String ARG_SECTION_ID = CommentsActivity.class.getName() + ".SECTION_ID";

    private ActivityHelper helper = new ActivityHelper(this);

	/**
	 * The section extra is only added when non-null, so getStringExtra later returns null and
	 * fetchStory goes straight to the direct story lookup.
	 */
	public static Intent newIntent(Context ctx, String storyId, String sectionId) {
		Intent intent = new Intent(ctx, CommentsActivity.class);
		intent.putExtra(ARG_STORY_ID, storyId);
		if (sectionId != null) {
			intent.putExtra(ARG_SECTION_ID, sectionId);
		}
		return intent;
	}
	
	public static Intent newIntent(Context ctx, String storyId) {
		return newIntent(ctx, storyId, null);
	}
	
	/**
	 * Set only from cache callbacks and null until a story has been resolved, which loadComments
	 * checks.
	 */
	private StoryData storyData;
	private String storyId;
	private String sectionId;
	private CacheHelper cacheHelper;
	private WebView webView;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_list);
		handler = new Handler();
		
		cacheHelper = new CacheHelper(this);
		
		storyId = getIntent().getStringExtra(ARG_STORY_ID);
		sectionId = getIntent().getStringExtra(ARG_SECTION_ID);
		
		// A missing or empty story id is treated as a programming error: it is logged and the
		// activity fails at once instead of showing an empty page.
		if (TextUtils.isEmpty(storyId)) {
			String message = String.format((Locale) null, "%s is missing Intent argument %s: " +
							"try using %s.newIntent()", 
						CommentsActivity.class.getSimpleName(), 
						ARG_STORY_ID,
						CommentsActivity.class.getSimpleName());
			Log.e(message);
			throw new RuntimeException(message);
		}
		
        // Any back-stack entry means a pop-up WebFragment is showing, so its container replaces
        // the comments; popping the last entry restores the comments layout.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    findViewById(R.id.webFragmentContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.commentsLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.webFragmentContainer).setVisibility(View.GONE);
                    findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
                }
            }

        });

		webView = (WebView) findViewById(R.id.webView);
		// The comments page needs script to signal completion through the interface below, and
		// multiple-window support routes its pop-ups to onCreateWindow.
		webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Exposes JSObject to page script under the name postmediaAndroid; only its annotated
		// notifyLoadCompleted method is callable from the page.
		webView.addJavascriptInterface(new JSObject(), "postmediaAndroid");
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Open new windows in a WebFragment on the back stack
				if (resultMsg != null && resultMsg.obj != null && resultMsg.obj instanceof WebView.WebViewTransport) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.addToBackStack(null);
					WebFragment newFragment = WebFragment.newInstance(resultMsg);
					ft.replace(R.id.webFragmentContainer, newFragment, "webFragment");
					
					ft.commit();
					// Returning true tells the WebView the new window is handled by the fragment;
					// returning false when the message carries no transport declines the window.
					return true;
				}
				return false;
			}
		});
		
		fetchStory(false);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A showing pop-up fragment gets the first chance to consume the key; default handling
        // runs only when there is no fragment or it declines.
        WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("webFragment");
        if (webFragment == null || !webFragment.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsManager.getSharedManager().logPageView(BaseActivityContext.make(this), EventContentType.Comments);
        AnalyticsManager.getSharedManager().startActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
        PostmediaApplication.getApplication().resume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.helper.onCreateOptionsMenu(menu);

        // The logout item is added only while a login cookie exists; loadComments invalidates the
        // menu so this check reruns after the page starts loading.
        if (hasLoginCookie()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.comments_menu, menu);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
        PostmediaApplication.getApplication().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsManager.getSharedManager().stopActivity(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the logout item counts as handled; every other item is delegated to the
		// helper.
		boolean result = true;
		if (item.getItemId() == R.id.logout) {
			logout();

		} else {
			result = this.helper.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Each step is asynchronous, and the entry endpoint data must arrive first because both later
	 * service calls are built from it. directStory forces the direct story call. Example: with a
	 * section id whose story list lacks storyId, the loop finds nothing and fetchStory(true) runs
	 * a StoryServiceCall instead.
	 */
	private void fetchStory(final boolean directStory) {
		cacheHelper.get(new EntryServiceCall(), new BaseCacheCallback() {
			@Override
			public void onCachedDataReceived(int resultCode, Bundle resultData, Object result) {
				EntryEndpointData data = (EntryEndpointData) result;
				if (directStory || sectionId == null) {
					cacheHelper.get(new StoryServiceCall(data, storyId), new BaseCacheCallback() {
						@Override
						public void onCachedDataReceived(int resultCode, Bundle resultData, Object result) {
							storyData = (StoryData) result;
							updateForStory();
						}
					}, PrioritizedTask.PriorityClass.VISIBLE);
				} else {
					cacheHelper.get(new SectionDataServiceCall(data, sectionId), new BaseCacheCallback() {
						@Override
						public void onCachedDataReceived(int resultCode, Bundle resultData, Object result) {
							SectionData section = (SectionData) result;
							StoryData story = null;
							// Linear search by id; the first matching story wins.
							for (StoryData s : section.getAllStories()) {
								if (s.getId().equals(storyId)) {
									story = s;
									break;
								}
							}
							if (story == null) {
								// This recursion happens at most once, because with directStory
								// true the first branch is always taken.
								fetchStory(true);
							} else {
								storyData = story;
								updateForStory();
							}
						}
					}, PrioritizedTask.PriorityClass.VISIBLE);
				}
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}
	
	/**
	 * Called from the cache callbacks after storyData is set; the title must be set here since
	 * loadComments only touches the WebView.
	 */
	private void updateForStory() {
		TextView title = (TextView) findViewById(R.id.articleTitle);
		title.setText(storyData.getTitle());
		loadComments();
	}
	
	private void loadComments() {
		if (storyData == null) {
			Log.w("loadComments called before story loaded");
		} else {
			// The story's base URL is percent-encoded with ':' and '/' left as they are, then
			// passed as the url query parameter; for example a space in the path becomes %20.
			String commentsWebUrl = String.format((Locale) null, 
					"https://comments.example/comments.html?url=%s", 
					Uri.encode(storyData.getBaseURL(), ":/"));
			Log.d("load comments at " + commentsWebUrl);
			webView.loadUrl(commentsWebUrl);
            // Rebuilds the options menu so hasLoginCookie is checked again.
            supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Called through the JavaScript bridge, which runs off the UI thread, so the view changes are
	 * posted to the Handler created on the main thread in onCreate.
	 */
	private void finishLoad() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				findViewById(R.id.webProgressBar).setVisibility(View.INVISIBLE);
				findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.webView).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Bridge object the comments page calls once its comments have loaded.
	 */
	class JSObject {
		@JavascriptInterface
		public void notifyLoadCompleted() {
			finishLoad();
		}
	}

    private void logout() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the app's WebView cookie store, not only the login one; the
        // reload then shows the page logged out.
        cookieManager.removeAllCookie();
        reload();
    }

    private boolean hasLoginCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Login state is inferred only from the presence of any cookie for this fixed domain.
        return cookieManager.getCookie("facebook.com") != null;
    }

    @Override
    public void inflateTitleBarMenu(MenuInflater inflater, Menu menu) {
        if (hasLoginCookie()) {
            inflater.inflate(R.menu.comments_menu, menu);
        }
    }

    @Override
    public boolean onTitleBarMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            logout();
            return true;
        }
        return false;
    }

    /**
     * The WebView stays hidden behind the progress bar during the reload until the page calls
     * notifyLoadCompleted and finishLoad shows it again.
     */
    private void reload() {
        findViewById(R.id.webProgressBar).setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        webView.reload();
    }
}
