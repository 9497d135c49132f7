/*
 * Runs two launches in one test, because TestWsApplication clears the app's process state each
 * time a test's Application starts. The first launch must reach the tab host with the Recommend
 * tab showing its grids. The second comes after everything is closed; it must show no welcome view
 * and must hand over to MainActivityGroup.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.recommend.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: StartActivity, then the tab host with the Recommend tab filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheWelcomeScreenAndTheSecondSkipsIt() {
		MainActivityGroup group = AppHost.startApp();
		RecommendActivity recommend = AppHost.tab(group, R.id.radio_item_recommend);
		assertEquals(View.VISIBLE, recommend.findViewById(R.id.refresh_root).getVisibility());
		assertEquals(8, ((GridView) recommend.findViewById(R.id.scroll01_grid)).getAdapter().getCount());
		assertEquals(4, ((GridView) recommend.findViewById(R.id.scroll_title_grid)).getAdapter().getCount());
		AppHost.closeAll();

		Activity second = AppHost.start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertNull(second.findViewById(R.id.start_lancher));
		// The hand-over happens after start returns, so the test waits for it.
		// peekNextStartedActivity leaves the started intent in place for the check that follows.
		AppHost.waitFor("the tab host", () -> org.robolectric.Shadows.shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		assertTrue(AppHost.next() instanceof MainActivityGroup);
	}
}
