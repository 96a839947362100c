/*
 * Runs the comments flow in Robolectric, from a story's comments button to the comments page and
 * the windows that page opens. Each test acts as the web page would. It calls the JavaScript
 * bridge object registered on the comments WebView. It calls the WebChromeClient's onCreateWindow
 * with a WebViewTransport message. Then it checks which of the comments layout and the window
 * container is shown. Back is sent as a key press to the activity, and it either goes back inside
 * the window's WebView or closes the window. The waiting and activity-following helpers are
 * inherited from AppTestSupport.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.views.StoryListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Comments: the story's comments button, the comments page and the windows it opens (WebFragment). */
public class CommentsTest extends AppTestSupport {

	/**
	 * Prefix of the story's web address, which the comments page receives after "url=" with the
	 * story id appended.
	 */
	private static final String BASE_URL = "http://127.0.0.1:8737/web/story/";

	@Test
	public void commentsButtonOpensTheStoryComments() throws Exception {
		SectionActivity section = launchToSection();
		ListView stories = (ListView) section.findViewById(R.id.storiesList);
		int row = 0;
		// Steps past any rows whose items are not stories and stops at the first story row.
		while (!(stories.getAdapter().getItem(row) instanceof StoryListAdapter.AbstractStoryListItem)) {
			row++;
		}
		// Pins the first story to id 1001, so the click below opens the story whose title is
		// awaited next.
		assertEquals("1001", ((StoryListAdapter.AbstractStoryListItem) stories.getAdapter().getItem(row)).story.getId());
		// getView builds a fresh row view to pass as the clicked view, so the click does not
		// depend on the list's laid-out children.
		stories.performItemClick(stories.getAdapter().getView(row, null, stories), row, row);
		ArticleViewFlipperActivity reader = (ArticleViewFlipperActivity) follow(section);
		View[] page = new View[1];
		// The one-slot array lets the lambda hand out the page it found; the reader lays its pages
		// out asynchronously, so this polls until a page with that title exists.
		waitUntil(() -> (page[0] = storyPage(reader, "Council approves transit budget")) != null);

		page[0].findViewById(R.id.commentsBtn).performClick();
		CommentsActivity comments = (CommentsActivity) follow(reader);
		WebView webView = (WebView) comments.findViewById(R.id.webView);
		// The comments URL is loaded asynchronously after the activity starts, so the test waits
		// for any URL before comparing it.
		waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("https://comments.example/comments.html?url=" + BASE_URL + "1001", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shownText(comments.getWindow().getDecorView()).contains("Council approves transit budget"));
		// The WebView stays hidden until the page reports through the bridge that it has loaded.
		assertFalse(webView.isShown());

		// The bridge object is looked up by the name the activity registered it under, which is
		// the name the page's script calls.
		CommentsActivity.JSObject script = (CommentsActivity.JSObject) shadowOf(webView).getJavascriptInterface("postmediaAndroid");
		// Calls notifyLoadCompleted from a separate thread, as a page script would call it off the
		// main thread; join makes sure the call has returned before the test waits for the UI to
		// change.
		Thread bridge = new Thread(script::notifyLoadCompleted);
		bridge.start();
		bridge.join();
		// Once the load is reported, the WebView shows and both progress bars are hidden.
		waitUntil(webView::isShown);
		assertFalse(comments.findViewById(R.id.progressBar).isShown());
		assertFalse(comments.findViewById(R.id.webProgressBar).isShown());

		// This handler has no callback, so the delivered WebView is ignored; only the swap of
		// layouts is checked.
		openWindow(comments, new Handler(Looper.getMainLooper()));
		assertTrue(comments.findViewById(R.id.webFragmentContainer).isShown());
		assertFalse(comments.findViewById(R.id.commentsLayout).isShown());
		// With one window open, Back hides the window container and brings the comments layout
		// back.
		pressBack(comments);
		waitUntil(() -> comments.findViewById(R.id.commentsLayout).isShown());
		assertFalse(comments.findViewById(R.id.webFragmentContainer).isShown());
	}

	/** A story the given section lacks is fetched on its own; the window hands its WebView back through the message, Back goes back inside it, then closes it. */
	@Test
	public void windowHandsItsWebViewBackAndGoesBackInsideItself() throws Exception {
		// Starts the comments page directly for story 2001 with section "1", a story that section
		// does not list.
		CommentsActivity comments = start(CommentsActivity.class,
				CommentsActivity.newIntent(RuntimeEnvironment.getApplication(), "2001", "1"));
		WebView commentsView = (WebView) comments.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(commentsView).getLastLoadedUrl() != null);
		assertEquals("https://comments.example/comments.html?url=" + BASE_URL + "2001", shadowOf(commentsView).getLastLoadedUrl());

		WebView[] delivered = new WebView[1];
		// Stands in for the page that asked for the window: it takes the WebView that the activity
		// put into the transport and delivers it through the message.
		Handler opener = new Handler(Looper.getMainLooper(), message -> {
			delivered[0] = ((WebView.WebViewTransport) message.obj).getWebView();
			return true;
		});
		WebView first = openWindow(comments, opener);
		waitUntil(() -> delivered[0] != null);
		// The window's shown WebView is the same instance that was handed back to the opener.
		assertSame(first, delivered[0]);

		// While the window's WebView can go back, Back makes exactly one goBack call and leaves
		// the window open.
		shadowOf(first).setCanGoBack(true);
		pressBack(comments);
		settle();
		assertEquals(1, shadowOf(first).getGoBackInvocations());
		assertTrue(first.isShown());

		// A second window stacks over the first, and Back closes only the second, revealing the
		// first again.
		WebView second = openWindow(comments, opener);
		pressBack(comments);
		waitUntil(() -> !second.isShown() && first.isShown());
		shadowOf(first).setCanGoBack(false);
		WebFragment window = (WebFragment) comments.getSupportFragmentManager().findFragmentByTag("webFragment");
		// The fragment returns false for Back once its WebView cannot go back, which leaves Back
		// to the activity; the next press closes the last window.
		assertFalse(window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		pressBack(comments);
		waitUntil(() -> comments.findViewById(R.id.commentsLayout).isShown());
	}

	/** The reader's page showing the story with that title. */
	private static View storyPage(ArticleViewFlipperActivity reader, String title) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.flipper);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView pageTitle = (TextView) pager.getChildAt(i).findViewById(R.id.articleTitle);
			if (pageTitle != null && title.contentEquals(pageTitle.getText())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Has the comments page open a new window, as its WebView would; returns the window's WebView once shown. */
	private static WebView openWindow(CommentsActivity comments, Handler opener) throws Exception {
		WebView commentsView = (WebView) comments.findViewById(R.id.webView);
		// The message targets the given handler and carries an empty WebViewTransport as obj, as
		// WebView passes one to onCreateWindow; the arguments say it is not a dialog and is a user
		// gesture.
		Message message = Message.obtain(opener, 0, commentsView.new WebViewTransport());
		// onCreateWindow must return true to accept the window, or the opener's message is never
		// sent.
		assertTrue(shadowOf(commentsView).getWebChromeClient().onCreateWindow(commentsView, false, true, message));
		ViewGroup container = (ViewGroup) comments.findViewById(R.id.webFragmentContainer);
		WebView[] window = new WebView[1];
		// Polls until the container holds a WebView that is shown, since the window fragment is
		// added asynchronously.
		waitUntil(() -> (window[0] = webViewIn(container)) != null && window[0].isShown());
		return window[0];
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null if the tree has
	 * none.
	 */
	private static WebView webViewIn(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sends both halves of a key press, so the activity sees Back whichever of the down or up
	 * events it acts on.
	 */
	private static void pressBack(CommentsActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
