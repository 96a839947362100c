/*
 * Tests the caption view on its own and inside the reader, and the spans that putNextSpan builds.
 * The caption is measured at a fixed 300 px width with unbounded height, and a one-character
 * text's height serves as one line. Native graphics mode gives real text measuring, which that
 * line arithmetic rests on. The reader test reaches a real story page through the shared helpers.
 * The span test builds a two-part line and checks each span's bounds and typeface.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.views.CustomTypefaceSpan;
import com.ixdeto.ottawacitizen.views.TextViewHelveticaBlack;
import com.ixdeto.ottawacitizen.views.TextViewHelveticaBold;
import com.ixdeto.ottawacitizen.views.TextViewMultilineEllipse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The story's photo caption (collapsed to three lines, expanded on tap) and the sponsored line's typeface spans. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionAndSpanTest extends AppTestSupport {

	@Test
	public void captionCollapsesToItsLinesAndExpandsInFull() {
		TextViewMultilineEllipse caption = new TextViewMultilineEllipse(RuntimeEnvironment.getApplication(), null);
		// With no ellipsis, the suffix added to the cut line is just " ...".
		caption.setEllipsis("");
		caption.setEllipsisMore(" ...");
		caption.setMaxLines(StoryFragment.MAX_LINES);
		caption.setTextSize(StoryFragment.CAPTION_TEXT_SIZE);
		caption.setText("x");
		// The height of a one-line text is the unit the collapsed height is compared with.
		int line = heightAt300(caption);

		caption.setText("Crews worked through the night to clear the snow from the main streets, "
				+ "while residents dug out their cars and the buses ran late on every route across the city.");
		int collapsed = heightAt300(caption);
		// The long text is expected to wrap past MAX_LINES at 300 px, so the collapsed height must
		// equal MAX_LINES single-line heights.
		assertEquals(StoryFragment.MAX_LINES * line, collapsed);

		caption.expand();
		assertTrue(caption.getIsExpanded());
		assertTrue(heightAt300(caption) > collapsed);

		caption.collapse();
		assertFalse(caption.getIsExpanded());
		// Collapsing must give back exactly the earlier height, since each measure rebuilds the
		// layout from the same text.
		assertEquals(collapsed, heightAt300(caption));
	}

	@Test
	public void tapOnTheReadersCaptionTogglesIt() throws Exception {
		View page = ReaderTest.shownPage(ReaderTest.openStory(openNewsSection(), "1001"));
		assertEquals("Council approves transit budget", ((TextView) page.findViewById(R.id.articleTitle)).getText().toString());
		TextViewMultilineEllipse caption = (TextViewMultilineEllipse) page.findViewById(R.id.articleCaption);
		assertTrue(caption.isShown());
		assertFalse(caption.getIsExpanded());
		// Each click is expected to flip the expanded state, through the listener the reader's
		// page sets on the caption.
		caption.performClick();
		assertTrue(caption.getIsExpanded());
		caption.performClick();
		assertFalse(caption.getIsExpanded());
	}

	@Test
	public void sponsoredLineSpansCoverOnlyTheTextAppendedAfterThem() {
		Context context = RuntimeEnvironment.getApplication();
		Typeface bold = TextViewHelveticaBold.loadCustomTypeface(context);
		Typeface black = TextViewHelveticaBlack.loadCustomTypeface(context);
		SpannableStringBuilder line = new SpannableStringBuilder();
		// The first call opens a zero-length span at 0 that grows over "Promoted: " to 10. The
		// second call closes it at 10 and opens one that grows over "Acme" to 14.
		CustomTypefaceSpan.putNextSpan(line, bold);
		line.append("Promoted: ");
		CustomTypefaceSpan.putNextSpan(line, black);
		line.append("Acme");

		CustomTypefaceSpan[] spans = line.getSpans(0, line.length(), CustomTypefaceSpan.class);
		assertEquals(2, spans.length);
		// The ranges 0 to 1 and 13 to 14 each lie inside only one of the two spans, so each query
		// is expected to return just that span.
		assertSpan(line, line.getSpans(0, 1, CustomTypefaceSpan.class), 0, 10, bold);
		assertSpan(line, line.getSpans(13, 14, CustomTypefaceSpan.class), 10, 14, black);
	}

	private static void assertSpan(SpannableStringBuilder line, CustomTypefaceSpan[] at, int start, int end, Typeface typeface) {
		assertEquals(1, at.length);
		assertEquals(start, line.getSpanStart(at[0]));
		assertEquals(end, line.getSpanEnd(at[0]));
		// A fresh paint passed through updateDrawState must end up holding the very same Typeface
		// object, checked by identity.
		TextPaint paint = new TextPaint();
		at[0].updateDrawState(paint);
		assertSame(typeface, paint.getTypeface());
	}

	private static int heightAt300(View view) {
		// EXACTLY fixes the width at 300, and UNSPECIFIED lets resolveSize return the text's own
		// height unchanged.
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}
}
