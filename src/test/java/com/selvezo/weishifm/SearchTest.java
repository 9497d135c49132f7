/*
 * Opens search from the Recommend tab and drives its query field. A match fills the list ten rows
 * at a time, with a second page of nine. Blank input is refused with a toast and shows no loading
 * view. A query with no match and a failed request each get their own toast. The server is brought
 * back up after every test because the last test takes it down.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.view.recommend.RecommendActivity;
import com.selvezo.weishifm.view.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: results ten at a time, and what it says when there is nothing to show. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void serverBack() {
		AppHost.serverUp();
	}

	private static SearchActivity search() {
		RecommendActivity recommend = AppHost.tab(AppHost.startApp(), R.id.radio_item_recommend);
		AppHost.tap(recommend, R.id.rec_search_bt);
		return (SearchActivity) AppHost.next();
	}

	private static void type(SearchActivity search, String words) {
		((EditText) search.findViewById(R.id.search_text_edit)).setText(words);
		AppHost.tap(search, R.id.search_button);
	}

	private static int count(SearchActivity search) {
		return AppHost.adapter((ListView) search.findViewById(R.id.search_listview)).getCount();
	}

	@Test
	public void theWordsGiveTheMatchingProgrammesTenAtATime() {
		SearchActivity search = search();
		type(search, "故事");
		AppHost.waitFor("results", () -> search.findViewById(R.id.search_listview).getVisibility() == View.VISIBLE);
		assertEquals(10, count(search));
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertTrue(((TextView) AppHost.row(list, 0).findViewById(R.id.radio_intro_tv)).getText().toString().contains("故事"));
		// an empty field leaves the results as they were
		type(search, "");
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, count(search));

		AppHost.tap((View) search.findViewById(R.id.xlistview_footer_content).getParent());
		AppHost.pass(2100);
		// Page 2 adds nine rows, so 10 + 9 = 19, and the footer then hides because there is no
		// third page.
		AppHost.waitFor("page 2", () -> count(search) == 19);
		assertEquals(View.GONE, search.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void anEmptyFieldNoMatchAndAFailedRequestAreSaid() {
		SearchActivity search = search();
		// Two spaces are treated as empty input, and the loading view never appears.
		type(search, "  ");
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.data_loading_view).getVisibility());

		type(search, "没有这个节目");
		AppHost.waitFor("the answer", () -> "抱歉，没有查询到你要的数据！".equals(ShadowToast.getTextOfLatestToast()));

		AppHost.serverDown();
		type(search, "故事");
		AppHost.waitFor("the failure", () -> "网络出错啦！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the results list stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.search_listview).getVisibility());
	}
}
