/*
 * Builds the section activity directly with a section id extra and steps a
 * MultiDirectionSlidingDrawer through each way it can close. After each step it checks that
 * isOpened and the content's visibility agree. Taps go through SectionsDrawerTest.tap, so the
 * drawer gets real touch events at the handle's centre.
 */
package com.ixdeto.ottawacitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixdeto.ottawacitizen.views.MultiDirectionSlidingDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The sections drawer: closed at start to its handle, toggled by the handle, closed by meroAnimateClose and by onStop. */
public class SectionsDrawerRulesTest extends AppTestSupport {

	@Test
	public void drawerOpensFromHandleAndClosesOnRequestAndOnStop() throws Exception {
		Intent intent = new Intent().putExtra("com.ixdeto.ottawacitizen.SectionDispatcher.SECTION_ID", "1");
		ActivityController<SectionActivity> controller = Robolectric.buildActivity(SectionActivity.class, intent).setup();
		MultiDirectionSlidingDrawer drawer = controller.get().findViewById(R.id.slidingDrawer);
		View handle = controller.get().findViewById(R.id.handle);
		View content = controller.get().findViewById(R.id.slidingDrawerContent);
		// Heights are zero until layout, so the handle is awaited before the check that a closed
		// drawer is exactly the handle's height.
		waitUntil(() -> handle.getHeight() > 0);
		assertFalse(drawer.isOpened());
		assertFalse(content.isShown());
		assertEquals(handle.getHeight(), drawer.getHeight());

		SectionsDrawerTest.tap(handle);
		assertTrue(drawer.isOpened());
		assertTrue(content.isShown());
		SectionsDrawerTest.tap(handle);
		assertFalse(drawer.isOpened());

		// Each close path starts from an open drawer, so a tap reopens it first.
		SectionsDrawerTest.tap(handle);
		drawer.meroAnimateClose();
		assertFalse(drawer.isOpened());
		assertFalse(content.isShown());

		SectionsDrawerTest.tap(handle);
		// onStop is reached the way the lifecycle orders it, pause before stop.
		controller.pause().stop();
		assertFalse(drawer.isOpened());
		assertFalse(content.isShown());
	}
}
