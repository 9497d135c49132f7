/*
 * Checks the Recommend tab against the test server's index. It covers the focus banner and its
 * timer, the tag row that swaps the category grid, and "more" leading to the Classify tab. It also
 * covers pull-to-refresh, the retry after a failed load, and grid taps that open the player. The
 * session's music flag reaching 2 is taken as the sign that playback started. The server is
 * brought back up after each test because one test takes it down.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.classify.ClassifyActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.recommend.RecommendActivity;
import com.selvezo.weishifm.view.widgets.ViewFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Recommend tab: banner, grids, tag row, "more", pull-to-refresh, retry, opening a programme. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	/**
	 * Runs after every test, so a server taken down by one test is up again for the next.
	 */
	@After
	public void serverBack() {
		AppHost.serverUp();
	}

	private static String text(RecommendActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String title(GridView grid, int position) {
		// Builds a fresh item view from the adapter for the position instead of reading an
		// on-screen child, so the read does not depend on the grid's layout.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_text)).getText().toString();
	}

	@Test
	public void theBannerFollowsItsPageAndAdvancesByItself() {
		RecommendActivity recommend = AppHost.tab(AppHost.startApp(), R.id.radio_item_recommend);
		assertEquals("早间新闻：城市地铁新线开通", text(recommend, R.id.home_focus_lanmu));
		// 4,100 ms moves the banner on by one page: both the title and the description switch from
		// the first focus item to the second.
		AppHost.pass(4100);
		assertEquals("睡前故事：小王子", text(recommend, R.id.home_focus_lanmu));
		assertEquals("来自B612星球的小王子，讲述他和玫瑰的故事。", text(recommend, R.id.home_focus_tv));

		// a tap on the banner plays the programme it shows
		ViewFlow banner = (ViewFlow) ((ViewGroup) recommend.findViewById(R.id.home_view_flow_layout)).getChildAt(0);
		// Child 1 is the page shown after the advance, and its programme is p07.
		AppHost.tap(banner.getChildAt(1));
		AppHost.next();
		AppHost.waitFor("playback", () -> Session.getInstence().getmMusicFlag() == 2);
		assertEquals("p07", Session.getInstence().getMusic().getId());
	}

	@Test
	public void theTagRowSwitchesTheCategoryGridAndMoreOpensThatCategory() {
		MainActivityGroup group = AppHost.startApp();
		RecommendActivity recommend = AppHost.tab(group, R.id.radio_item_recommend);
		GridView category = (GridView) recommend.findViewById(R.id.scroll03_grid);
		assertEquals("早间新闻：春运火车票开售", title(category, 0));

		GridView tags = (GridView) recommend.findViewById(R.id.scroll_title_grid);
		// Clicking position 1 chooses the second tag, and the category grid's first item changes
		// to that tag's first programme.
		tags.performItemClick(null, 1, 1);
		assertEquals("睡前故事：小王子", title(category, 0));

		AppHost.tap(recommend, R.id.more_bt);
		// "more" swaps the tab group's current activity to ClassifyActivity instead of opening a
		// separate screen.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ClassifyActivity);
		ClassifyActivity classify = (ClassifyActivity) group.getLocalActivityManager().getCurrentActivity();
		GridView second = (GridView) classify.findViewById(R.id.cla_sec_title_grid);
		// The list must show the chosen category's programme before its second-level title row is
		// read.
		AppHost.waitFor("the 有声故事 list", () -> AppHost.shows(classify.findViewById(R.id.cla_listview), "睡前故事"));
		assertEquals("有声故事", ((TextView) second.getAdapter().getView(0, null, second)
				.findViewById(R.id.cla_sec_title_select)).getText().toString());
	}

	@Test
	public void pullingDownReloadsTheIndexAndSaysSo() {
		RecommendActivity recommend = AppHost.tab(AppHost.startApp(), R.id.radio_item_recommend);
		View pull = recommend.findViewById(R.id.refresh_root);
		// One down, moves every 20 px from y 120 to 900 (40 moves) and an up at 900 make a long
		// downward drag that the refresh view takes as a pull.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 900; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		AppHost.waitFor("the refresh", () -> "刷新完成".equals(ShadowToast.getTextOfLatestToast()));
		// the tag row is rebuilt, not doubled
		assertEquals(4, ((GridView) recommend.findViewById(R.id.scroll_title_grid)).getAdapter().getCount());
	}

	@Test
	public void tappingTheNetworkErrorViewRetriesTheConfigAndIndex() {
		// With the server down from the start, the error view replaces the content and a toast
		// reports the failure.
		AppHost.serverDown();
		RecommendActivity recommend = AppHost.tab(AppHost.startApp(), R.id.radio_item_recommend);
		assertEquals(View.VISIBLE, recommend.findViewById(R.id.net_error_view).getVisibility());
		assertEquals(View.GONE, recommend.findViewById(R.id.refresh_root).getVisibility());
		assertEquals("网络出错啦！", ShadowToast.getTextOfLatestToast());
		AppHost.serverUp();
		// Tapping the error view retries. Once the index loads, the content returns, the error
		// view hides and the banner shows its first item.
		AppHost.tap(recommend, R.id.net_error_view);
		AppHost.waitFor("the index", () -> recommend.findViewById(R.id.refresh_root).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, recommend.findViewById(R.id.net_error_view).getVisibility());
		assertEquals("早间新闻：城市地铁新线开通", text(recommend, R.id.home_focus_lanmu));
	}

	@Test
	public void tappingAGridItemPlaysThatProgramme() {
		RecommendActivity recommend = AppHost.tab(AppHost.startApp(), R.id.radio_item_recommend);
		GridView recommended = (GridView) recommend.findViewById(R.id.scroll01_grid);
		// The view built for position 1 is tapped; its programme is p05, as the later assertion
		// shows.
		AppHost.tap(recommended.getAdapter().getView(1, null, recommended));
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("playback", () -> Session.getInstence().getmMusicFlag() == 2);
		assertEquals("财经观察：年终奖如何规划", ((TextView) player.findViewById(R.id.mediacontroller_title)).getText().toString());
		assertEquals("p05", Session.getInstence().getMusic().getId());
	}
}
