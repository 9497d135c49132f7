/*
 * Drives the Classify tab and the third-level list screens through AppHost, against the
 * StandInServer's catalogue. The helpers choose titles, page lists through the footer and stop the
 * server to force a failed page. The tests check page sizes, which titles stay selected across
 * screens, and the favourite, download and listen selection modes.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.classify.ClassifyActivity;
import com.selvezo.weishifm.view.classify.ThirdListActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.recommend.RecommendActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Classify tab and the third-level lists: titles, paging, selection actions. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

	@After
	public void serverBack() {
		AppHost.serverUp();
	}

	/** The Classify tab once it shows its first list. */
	private static ClassifyActivity classify() {
		ClassifyActivity classify = AppHost.tab(AppHost.startApp(), R.id.radio_item_classify);
		AppHost.waitFor("the first list", () -> classify.findViewById(R.id.cla_listview).getVisibility() == View.VISIBLE);
		return classify;
	}

	private static int count(Activity screen, int listId) {
		// Goes through AppHost.adapter, so the list's header and footer are not counted.
		return AppHost.adapter((ListView) screen.findViewById(listId)).getCount();
	}

	/** Chooses a first-level title and waits for the list of its first second-level entry. */
	private static void choose(ClassifyActivity classify, int first) {
		((GridView) classify.findViewById(R.id.cla_fir_title_grid)).performItemClick(null, first, first);
		// Waits for the list to become visible again after the choice.
		AppHost.waitFor("the list", () -> classify.findViewById(R.id.cla_listview).getVisibility() == View.VISIBLE);
	}

	/** Taps the list's footer and lets the two seconds pass that the screens wait before loading. */
	private static void loadMore(Activity screen, int listId) {
		int before = count(screen, listId);
		// The tap goes to the footer content's parent view rather than to the content itself.
		AppHost.tap((View) screen.findViewById(R.id.xlistview_footer_content).getParent());
		// 2100 ms of device time covers the two-second delay with 100 ms to spare.
		AppHost.pass(2100);
		AppHost.waitFor("the next page", () -> count(screen, listId) > before);
	}

	/** A load-more while the server is down: the screen says so and keeps its list. */
	private static void failedLoadMore(Activity screen, int listId) {
		int before = count(screen, listId);
		// The toast count is taken before the tap, so a toast from an earlier step cannot satisfy
		// the wait.
		int toasts = ShadowToast.shownToastCount();
		AppHost.serverDown();
		AppHost.tap((View) screen.findViewById(R.id.xlistview_footer_content).getParent());
		AppHost.pass(2100);
		AppHost.waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络数据出错！", ShadowToast.getTextOfLatestToast());
		// The failed page added no rows.
		assertEquals(before, count(screen, listId));
		AppHost.serverUp();
	}

	private static String secondTitle(ClassifyActivity classify) {
		// Reads the first second-level title from a freshly built row of the second-level grid.
		return ((TextView) AppHost.row((GridView) classify.findViewById(R.id.cla_sec_title_grid), 0)
				.findViewById(R.id.cla_sec_title_normal)).getText().toString();
	}

	private static boolean loadMoreShown(Activity screen) {
		return screen.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aCategoryListsItsProgrammesTenAtATime() {
		ClassifyActivity classify = classify();
		GridView first = (GridView) classify.findViewById(R.id.cla_fir_title_grid);
		assertEquals(4, first.getAdapter().getCount());
		assertTrue(count(classify, R.id.cla_listview) >= 2);

		choose(classify, 1);
		assertEquals("有声故事", secondTitle(classify));
		// The first page of the chosen category holds 10 rows.
		assertEquals(10, count(classify, R.id.cla_listview));
		assertTrue(loadMoreShown(classify));
		// a page that failed comes with the next load-more
		failedLoadMore(classify, R.id.cla_listview);
		loadMore(classify, R.id.cla_listview);
		assertEquals(20, count(classify, R.id.cla_listview));
		loadMore(classify, R.id.cla_listview);
		// Pages of 10 + 10 + 3 give 23; the short last page hides the footer.
		assertEquals(23, count(classify, R.id.cla_listview));
		assertTrue(!loadMoreShown(classify));

		// a third-level entry's list too: 音乐/流行音乐/校园民谣 holds 11 programmes
		choose(classify, 3);
		// Row 2 of the list chosen at position 3 opens the third-level list screen.
		AppHost.tap(AppHost.row((ListView) classify.findViewById(R.id.cla_listview), 2));
		ThirdListActivity third = (ThirdListActivity) AppHost.next();
		AppHost.waitFor("its first page", () -> count(third, R.id.third_listview) == 10);
		failedLoadMore(third, R.id.third_listview);
		loadMore(third, R.id.third_listview);
		// 10 + 1 = 11 after the second page.
		assertEquals(11, count(third, R.id.third_listview));
	}

	@Test
	public void aSecondLevelEntryWithThirdLevelEntriesListsThemAndOpensTheirProgrammes() {
		// Recommend's tag 音乐, then "more": Classify opens on 音乐/流行音乐, which has third-level entries
		MainActivityGroup group = AppHost.startApp();
		RecommendActivity recommend = AppHost.tab(group, R.id.radio_item_recommend);
		((GridView) recommend.findViewById(R.id.scroll_title_grid)).performItemClick(null, 3, 3);
		AppHost.tap(recommend, R.id.more_bt);
		ClassifyActivity classify = (ClassifyActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) classify.findViewById(R.id.cla_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list holds the three entries that "more" opened it on.
		assertEquals(3, AppHost.adapter(list).getCount());

		// "more" chose 音乐 once: the user's own choice right after it stays after a programme and
		// after another tab
		choose(classify, 2);
		AppHost.waitFor("健康's two programmes", () -> AppHost.adapter(list).getCount() == 2);
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_click_ll));
		// Finishing the player lets idle pop it and resume the tab host.
		AppHost.next().finish();
		AppHost.idle();
		assertEquals("健康", secondTitle(classify));
		AppHost.tab(group, R.id.radio_item_recommend);
		AppHost.tab(group, R.id.radio_item_classify);
		// The title chosen by hand survives a tab switch away and back.
		assertEquals("健康", secondTitle(classify));

		choose(classify, 3);
		AppHost.waitFor("流行音乐's third-level entries", () -> AppHost.adapter(list).getCount() == 3);
		View third = AppHost.row(list, 1);
		assertEquals("欧美经典", ((TextView) third.findViewById(R.id.specail_name)).getText().toString());

		AppHost.tap(third);
		ThirdListActivity thirdList = (ThirdListActivity) AppHost.next();
		AppHost.waitFor("its programmes", () -> count(thirdList, R.id.third_listview) > 0);
		assertEquals("欧美经典", ((TextView) thirdList.findViewById(R.id.third_title)).getText().toString());
		// Two programmes fit on one page, so the footer stays hidden below.
		assertEquals(2, count(thirdList, R.id.third_listview));
		assertTrue(!loadMoreShown(thirdList));

		// the same selection actions as the category lists
		AppHost.tap(thirdList, R.id.set_fav_bt);
		AppHost.tap(thirdList, R.id.set_all_bt);
		AppHost.tap(thirdList, R.id.start_bt);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// Select-all on the third-level list stores both programmes as favourites.
		assertEquals(2, WsSQLite.getFavRadios().size());
	}

	@Test
	public void selectionModeFavouritesDownloadsAndListens() {
		ClassifyActivity classify = classify();
		choose(classify, 1);
		ListView list = (ListView) classify.findViewById(R.id.cla_listview);

		AppHost.tap(classify, R.id.set_fav_bt);
		assertEquals(View.VISIBLE, classify.findViewById(R.id.start_load_or_fav).getVisibility());
		AppHost.tap(classify, R.id.start_bt);
		// Starting with nothing ticked only shows a prompt toast.
		assertEquals("请选择收藏内容！", ShadowToast.getTextOfLatestToast());
		AppHost.tap(classify, R.id.set_all_bt);
		AppHost.tap(classify, R.id.start_bt);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, WsSQLite.getFavRadios().size());
		// After a successful start the selection panel closes.
		assertEquals(View.GONE, classify.findViewById(R.id.start_load_or_fav).getVisibility());

		AppHost.tap(classify, R.id.set_load_bt);
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_selected));
		AppHost.tap(AppHost.row(list, 2).findViewById(R.id.radio_selected));
		AppHost.tap(classify, R.id.start_bt);
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, WsSQLite.getLoading().size());
		// Both the app's loading table and the download provider hold the two ticked rows, 0 and
		// 2.
		assertEquals(2, new DownloadManager(classify.getContentResolver(), classify.getPackageName())
				.query(new DownloadManager.Query()).getCount());

		// a listen pick that is cancelled does not play with a later round
		AppHost.tap(classify, R.id.set_listen_bt);
		AppHost.tap(AppHost.row(list, 1).findViewById(R.id.radio_selected));
		// The cancel button drops the tick on row 1, so the next listen round starts empty.
		AppHost.tap(classify, R.id.cancle_bt);
		AppHost.tap(classify, R.id.set_listen_bt);
		AppHost.tap(classify, R.id.start_bt);
		assertEquals("请选择收听内容！", ShadowToast.getTextOfLatestToast());
		// select-all after a tick picks each row once, and one tap unticks a row
		AppHost.tap(AppHost.row(list, 2).findViewById(R.id.radio_selected));
		AppHost.tap(classify, R.id.set_all_bt);
		// Select-all after ticking row 2 picks all ten rows once each; unticking row 3 leaves 9,
		// which the player's list then shows.
		AppHost.tap(AppHost.row(list, 3).findViewById(R.id.radio_selected));
		AppHost.tap(classify, R.id.start_bt);
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("playback", () -> Session.getInstence().getmMusicFlag() == 2);
		assertEquals(9, count(player, R.id.play_listview));
		// The first programme of the picked list is the one playing.
		assertEquals(Session.getInstence().getShoutingList().get(0).getId(), Session.getInstence().getMusic().getId());
	}
}
