/*
 * Checks reading a story. A tapped story opens in the reader with its byline, body and photo, and
 * swiping shows the next story. The button bar's buttons act on the shown story: font size, share
 * and related stories. The buttons are reached by their index in the bar. Popups are read through
 * the latest dialog. Share apps are made visible by registering ResolveInfo entries with the
 * package manager before the reader starts. openStory, shownPage, swipe and text are also used by
 * the paging and gallery tests.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.models.SelectableListItem;
import com.ixdeto.ottawacitizen.views.StoryListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reading: a tapped story opens in the reader, pages on, and the reader's buttons act on the shown story. */
public class ReaderTest extends AppTestSupport {

	/**
	 * Positions of the buttons among the children of the reader's button bar.
	 */
	private static final int RELATED = 0, FONT_SIZE = 1, SHARE = 2;

	@Test
	public void tappedStoryShowsWithPhotoAndSwipingShowsTheNext() throws Exception {
		ArticleViewFlipperActivity reader = openStory(launchToSection(), "1001");
		View page = shownPage(reader);

		assertEquals("Council approves transit budget", text(page, R.id.articleTitle));
		// Only the byline's start is fixed; the text after the author's name is not checked.
		assertTrue(text(page, R.id.articleBy), text(page, R.id.articleBy).startsWith("By Jane Doe "));
		assertEquals("City council approved the transit budget on Wednesday.\n\nThe plan adds buses on six routes.",
				text(page, R.id.articleBody));
		assertTrue(shownText(page).contains("Photograph by J. Smith"));
		ImageView photo = (ImageView) page.findViewById(R.id.articleImage);
		// The article photo loads asynchronously, so the test waits for its drawable.
		waitUntil(() -> photo.getDrawable() != null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.commentsBtn).getVisibility());

		View next = swipe(reader);
		assertEquals("Snow expected overnight", text(next, R.id.articleTitle));
		assertTrue(text(next, R.id.articleBy).startsWith("By Sam Lee "));
		// The next story hides its comments button, since that story does not allow comments.
		assertEquals("story 1002 does not allow comments", View.GONE, next.findViewById(R.id.commentsBtn).getVisibility());
	}

	@Test
	public void fontSizeChoiceResizesTheBodyAndIsKept() throws Exception {
		ArticleViewFlipperActivity reader = openStory(launchToSection(), "1001");
		TextView body = (TextView) shownPage(reader).findViewById(R.id.articleBody);

		button(reader, FONT_SIZE).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup's list lays out asynchronously; settling lets its rows appear in the shown
		// text.
		settle();
		assertEquals("Font Size\nSmall\nMedium\nLarge\n", shownText(popup.getWindow().getDecorView()));
		ListView sizes = (ListView) popup.findViewById(R.id.fontResizeOptionsList);
		// Index 2 is Large, the third option, which sets the body to 24sp.
		sizes.performItemClick(sizes.getChildAt(2), 2, 2);

		assertFalse(popup.isShowing());
		// sp converts 24sp to pixels with the reader's display metrics, which is how getTextSize
		// reports sizes.
		assertEquals(sp(reader, 24), body.getTextSize(), 0.01);
		swipe(reader);
		// Two swipes reach the third story, whose page still uses the chosen size.
		View fresh = swipe(reader);
		assertEquals("Museum reopens after renovation", text(fresh, R.id.articleTitle));
		assertEquals(sp(reader, 24), ((TextView) fresh.findViewById(R.id.articleBody)).getTextSize(), 0.01);

		button(reader, FONT_SIZE).performClick();
		sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fontResizeOptionsList);
		// Reopening the popup marks Large as selected and Small as not selected, so the choice is
		// kept.
		assertTrue(((SelectableListItem) sizes.getAdapter().getItem(2)).isSelected());
		assertFalse(((SelectableListItem) sizes.getAdapter().getItem(0)).isSelected());
	}

	@Test
	public void sharePopupListsMailAppsAndSendsTheShownStory() throws Exception {
		// Registers three apps for text/plain ACTION_SEND before the reader starts; the popup
		// lists only Post Office and Zed Mail, in alphabetical order.
		addShareApp("org.example.zmail", "org.example.zmail.ComposeMailActivity", "Zed Mail");
		addShareApp("org.example.notes", "org.example.notes.ShareActivity", "Notes");
		addShareApp("org.example.post", "org.example.post.SendMailActivity", "Post Office");
		ArticleViewFlipperActivity reader = openStory(launchToSection(), "1001");
		// Shares the second story, so the intent must carry the shown story and not the one that
		// was tapped.
		swipe(reader);

		button(reader, SHARE).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		settle();
		assertEquals("Share\nPost Office\nZed Mail\n", shownText(popup.getWindow().getDecorView()));
		ListView apps = (ListView) popup.findViewById(R.id.shareContentOptionsList);
		// Index 1 is Zed Mail; choosing it sends the intent straight to that app's activity.
		apps.performItemClick(apps.getChildAt(1), 1, 1);

		Intent sent = shadowOf(reader).getNextStartedActivity();
		assertEquals("org.example.zmail", sent.getComponent().getPackageName());
		assertEquals("org.example.zmail.ComposeMailActivity", sent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Snow expected overnight", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the story's summary, its web address, and a sign-off, separated by
		// blank lines.
		assertEquals("Up to 20 cm could fall by morning.\n\nhttp://127.0.0.1:8737/web/story/1002\n\n- City News",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(popup.isShowing());
	}

	@Test
	public void relatedStoriesPopupOpensTheChosenStory() throws Exception {
		ArticleViewFlipperActivity reader = openStory(launchToSection(), "1001");

		button(reader, RELATED).performClick();
		// The related list arrives asynchronously, so the test waits for a dialog that already
		// contains it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.relatedArticlesList) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		settle();
		assertEquals("Related Stories\nSnow expected overnight\nMuseum reopens after renovation\n",
				shownText(popup.getWindow().getDecorView()));
		ListView related = (ListView) popup.findViewById(R.id.relatedArticlesList);
		// Index 1 is the second related story, which opens in a new reader.
		related.performItemClick(related.getChildAt(1), 1, 1);

		assertFalse(popup.isShowing());
		ArticleViewFlipperActivity opened = (ArticleViewFlipperActivity) follow(reader);
		assertEquals("Museum reopens after renovation", text(shownPage(opened), R.id.articleTitle));
		assertEquals("The museum reopened on Saturday after two years of work.", text(shownPage(opened), R.id.articleBody));
	}

	/** Taps the story's row in the section list and returns the reader it opens, once its start page shows. */
	static ArticleViewFlipperActivity openStory(SectionActivity section, String id) throws Exception {
		ListView list = (ListView) section.findViewById(R.id.storiesList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof StoryListAdapter.AbstractStoryListItem
					&& ((StoryListAdapter.AbstractStoryListItem) item).story.getId().equals(id)) {
				// The clicked child is found by subtracting the first visible position from the
				// adapter position.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				ArticleViewFlipperActivity reader = (ArticleViewFlipperActivity) follow(section);
				// Called for its wait, so the reader returns only once its start page is laid out.
				shownPage(reader);
				return reader;
			}
		}
		throw new AssertionError("no row for story " + id);
	}

	/** The page the reader's pager has made current, once laid out (a smooth scroll never ends under Robolectric). */
	static View shownPage(ArticleViewFlipperActivity reader) throws Exception {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.flipper);
		View[] shown = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// A page counts as shown when it is laid out with a nonzero width at the current
				// item times the pager width.
				if (page.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					shown[0] = page;
					return true;
				}
			}
			return false;
		});
		return shown[0];
	}

	/** Moves the reader to its next page, as a swipe does, and returns that page. */
	static View swipe(ArticleViewFlipperActivity reader) throws Exception {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.flipper);
		// Moves without animation, since the helper finds pages by their settled layout position.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		return shownPage(reader);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static View button(Activity reader, int index) {
		return ((ViewGroup) reader.findViewById(R.id.buttonBarButtons)).getChildAt(index);
	}

	private static float sp(Activity activity, int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Registers an activity that resolves text/plain ACTION_SEND in the default category, so the
	 * app's query for share targets returns it with this label.
	 */
	private static void addShareApp(String packageName, String activityName, String label) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.name = activityName;
		app.activityInfo.packageName = packageName;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		app.nonLocalizedLabel = label;
		Intent send = new Intent(Intent.ACTION_SEND, null);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);
	}
}
