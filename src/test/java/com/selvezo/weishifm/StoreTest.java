/*
 * Checks what the app reads back and what it stores. A cached main_set.json that lacks fields must
 * make readMainSetJson give null without replacing the session's ConfigDto. The favourite, loading
 * and loaded SQLite tables must keep one row per id and carry field changes from one table to the
 * next.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.RadioLoadingDto;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.module.sqlite.WsSQLiteManager;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The config the app reads back, and the rows it keeps in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void aConfigMissingAKeyGivesNullAndKeepsTheSessionConfig() {
		ConfigDto before = Session.getInstence().getMainSet();
		String path = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON) + "/main_set.json";
		JsonAPI.writeStrToJson("{\"config\":{\"rootpageUrl\":\"a\",\"search\":\"b\",\"relative\":\"c\",\"classlist\":"
				+ "{\"primary\":[{\"name\":\"x\",\"secondary\":[{\"name\":\"y\"}]}]}}}", path);
		assertNull(JsonAPI.readMainSetJson(AppHost.app()));
		assertTrue(Session.getInstence().getMainSet() == before);
		// Although the read gives null, the root page URL from the file still reaches the session.
		assertEquals("a", Session.getInstence().getRootpageUrl());
	}

	@Test
	public void favouriteLoadingAndLoadedRowsAreKeptOncePerId() {
		// a's title is non-ASCII and b's title holds a single quote, which the title lookup at the
		// end must get through.
		IndexItemDto a = item("p01", "早间新闻"), b = item("p02", "it's late");
		// a is passed twice, yet the favourites must list p01 only once, in save order.
		WsSQLite.saveRadiosToFAv(Arrays.asList(a, b, a));
		assertEquals(Arrays.asList("p01", "p02"), WsSQLite.getFavRadiosFlag());
		WsSQLite.deletFavRadio("p01");
		assertEquals(Arrays.asList("p02"), WsSQLite.getFavRadiosFlag());

		WsSQLite.saveRadioToLoading(a);
		WsSQLite.saveRadioToLoading(a);
		assertEquals(1, WsSQLite.getLoading().size());
		RadioLoadingDto loading = WsSQLite.getLoadingById("p01");
		// Only the local path changes, so when the loaded row below carries it, that shows
		// upDataToLoading wrote the change back.
		loading.setLocalUrl("/sdcard/weishi/music/p01.wav");
		WsSQLite.upDataToLoading(loading);
		WsSQLite.saveRadioToLoaded(WsSQLite.getLoadingById("p01"));
		WsSQLite.saveRadioToLoaded(WsSQLite.getLoadingById("p01"));
		assertEquals(1, WsSQLite.getLoaded().size());
		assertEquals("/sdcard/weishi/music/p01.wav", WsSQLite.getLoaded().get(0).getLocalUrl());

		WsSQLite.saveRadioToLoading(b);
		assertEquals("p02", WsSQLiteManager.getInstance(AppHost.app()).getLoadingByTitle("it's late").get(0).getId());
	}

	private static IndexItemDto item(String id, String title) {
		IndexItemDto dto = new IndexItemDto();
		dto.setId(id);
		dto.setTitle(title);
		dto.setLanmu("早间新闻");
		dto.setMedialist(AppHost.base() + "/media/" + id + ".wav");
		return dto;
	}
}
