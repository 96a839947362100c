/*
 * Checks the menu pages. FAQ is opened from the title bar's popup menu, and its feedback button
 * builds a mail chooser. About and Privacy are opened from the options menu. Each page is checked
 * by its shown text or its loaded URL. A separate test checks that Tools.toString keeps a
 * multi-byte character whole.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.ixdeto.ottawacitizen.utils.Tools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** Menu pages: FAQ from the title bar's menu, About and Privacy from the options menu. */
public class MenuPagesTest extends AppTestSupport {

	@Test
	public void menuOpensFaqAboutAndPrivacy() throws Exception {
		SectionActivity section = launchToSection();

		// The menu button inside the title bar opens a PopupMenu; its click listener is then
		// invoked directly with the FAQ item.
		section.findViewById(R.id.titleBar).findViewById(R.id.menuButton).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.faq));
		FAQActivity faq = (FAQActivity) follow(section);
		String faqText = shownText(faq.getWindow().getDecorView());
		assertTrue(faqText, faqText.contains("FAQ\n"));
		assertTrue(faqText, faqText.contains("Frequently Asked Questions"));
		assertTrue(faqText, faqText.contains("How do I change the weather location?"));
		// Feedback starts a chooser that wraps an ACTION_SEND intent carrying one recipient and a
		// fixed subject.
		faq.findViewById(R.id.feedbackBtn).performClick();
		Intent chooser = shadowOf(faq).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("City News Android App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// clickMenuItem returns true when the options menu handles the item, which here starts the
		// page's activity from the section screen.
		assertTrue(shadowOf(section).clickMenuItem(R.id.about_us));
		AboutUsActivity about = (AboutUsActivity) follow(section);
		String aboutText = shownText(about.getWindow().getDecorView());
		assertTrue(aboutText, aboutText.contains("About City News"));
		// The trailing newline checks that the version text ends right after "(1)".
		assertTrue(aboutText, aboutText.contains("Version 1.9.3 (1)\n"));

		assertTrue(shadowOf(section).clickMenuItem(R.id.privacy));
		WebActivity privacy = (WebActivity) follow(section);
		assertEquals(WebActivity.URL_PRIVACY_POLICY, shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(shownText(privacy.getWindow().getDecorView()).contains("Privacy Policy"));
	}

	@Test
	public void pageTextKeepsCharactersAcrossReadBuffers() throws Exception {
		// 4095 one-byte characters put the two-byte é at bytes 4095 and 4096, so a reader that
		// decoded each 4096-byte block separately would split it.
		String text = new String(new char[4095]).replace('\0', 'a') + "\u00e9";
		assertEquals(text, Tools.toString(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
	}
}
