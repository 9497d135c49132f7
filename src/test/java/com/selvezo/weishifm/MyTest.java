/*
 * Tests the My screen's favourites and downloaded tabs. Programmes are favourited or downloaded
 * from the category list, then played, shared or removed from My, and the checks compare
 * WsSQLite's records with the list rows. Selection mode is driven through the set, cancel,
 * select-all and start buttons. The second test also changes a favourite inside the player while
 * My holds a tick on it.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.musicplayer.PlayerEngine;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.my.MyActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** My: the favourites and downloaded tabs, their selection mode and playing from them. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

	/**
	 * The app's main group, set by favouriteThree.
	 */
	private MainActivityGroup group;

	/** Favourites p07, p15 and p13 (the first three stories) from the category list. */
	private ListView favouriteThree() {
		group = AppHost.startApp();
		ListView list = AppHost.stories(group);
		for (int i = 0; i < 3; i++) {
			AppHost.tap(AppHost.row(list, i).findViewById(R.id.radio_fav_bt));
		}
		return list;
	}

	private static int count(MyActivity my, int listId) {
		return AppHost.adapter((ListView) my.findViewById(listId)).getCount();
	}

	@Test
	public void aFavouritePlaysAndSelectedFavouritesAreRemoved() {
		favouriteThree();
		MyActivity my = AppHost.my(group);
		ListView favs = (ListView) my.findViewById(R.id.my_fav_listview);
		assertEquals(3, count(my, R.id.my_fav_listview));
		assertFalse(my.findViewById(R.id.my_fav).isEnabled());

		// Row 1 holds p15. The player's related list shows the three favourites.
		AppHost.tap(AppHost.row(favs, 1).findViewById(R.id.radio_click_ll));
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("playback", () -> AppHost.service(MusicService.class).getmPlayerEngine().isPlaying());
		assertEquals("p15", Session.getInstence().getMusic().getId());
		assertEquals(3, AppHost.adapter((ListView) player.findViewById(R.id.play_listview)).getCount());
		player.finish();
		AppHost.idle();
		// reopened with the floating play button, a row plays its programme (p07, 88 s)
		AppHost.tap(my, R.id.my_playing_bt);
		MusicPlayerActivity again = (MusicPlayerActivity) AppHost.next();
		AppHost.tap(AppHost.row((ListView) again.findViewById(R.id.play_listview), 0).findViewById(R.id.radio_click_ll));
		PlayerEngine engine = AppHost.service(MusicService.class).getmPlayerEngine();
		// An 88 s duration identifies p07, which sits at row 0 in the reopened list.
		AppHost.waitFor("p07", () -> engine.getDuration() == 88000 && engine.isPlaying());
		again.finish();
		AppHost.idle();

		// In selection mode the start bar shows, and cancel brings back the set bar.
		AppHost.tap(my, R.id.my_set_bt);
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_start_ll).getVisibility());
		AppHost.tap(my, R.id.my_cancle_bt);
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_set_ll).getVisibility());

		// Ticking row 0 (p07) and deleting leaves two favourites, with p15 first.
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(AppHost.row(favs, 0).findViewById(R.id.radio_selected));
		AppHost.tap(my, R.id.my_start_bt);
		assertEquals(2, count(my, R.id.my_fav_listview));
		assertEquals("p15", WsSQLite.getFavRadios().get(0).getId());
		// a row ticked before select-all and unticked after it stays
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(AppHost.row(favs, 0).findViewById(R.id.radio_selected));
		AppHost.tap(my, R.id.my_set_all_bt);
		AppHost.tap(AppHost.row(favs, 1).findViewById(R.id.radio_selected));
		AppHost.tap(my, R.id.my_start_bt);
		assertEquals(1, count(my, R.id.my_fav_listview));
		assertEquals("p13", WsSQLite.getFavRadios().get(0).getId());
		// Select all with no row unticked removes the last favourite.
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(my, R.id.my_set_all_bt);
		AppHost.tap(my, R.id.my_start_bt);
		assertEquals(0, WsSQLite.getFavRadios().size());
	}

	@Test
	public void aDownloadedProgrammeIsDeletedWithItsFile() {
		AppHost.wifi(true);
		ListView list = favouriteThree();
		// Queues downloads for p07 and p15 while they are still favourites.
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_load_bt));
		AppHost.tap(AppHost.row(list, 1).findViewById(R.id.radio_load_bt));
		MyActivity my = AppHost.my(group);
		// a tick on p13, unfavourited in its player meanwhile, is dropped when My shows again
		ListView favs = (ListView) my.findViewById(R.id.my_fav_listview);
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(AppHost.row(favs, 2).findViewById(R.id.radio_selected));
		AppHost.tap(AppHost.row(favs, 2).findViewById(R.id.radio_click_ll));
		MusicPlayerActivity p13 = (MusicPlayerActivity) AppHost.next();
		AppHost.tap(p13, R.id.play_Top_fav_ll);
		p13.finish();
		AppHost.idle();
		// After p13 was unfavourited, the favourites are p07 and p15. Ticking row 0 and deleting
		// leaves one, so the earlier tick on p13 removed nothing more.
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(AppHost.row(favs, 0).findViewById(R.id.radio_selected));
		AppHost.tap(my, R.id.my_start_bt);
		assertEquals(1, WsSQLite.getFavRadios().size());
		AppHost.tap(my, R.id.my_loading);
		// Opening the downloading tab is followed by waiting for both programmes to finish.
		AppHost.waitFor("the downloads", () -> WsSQLite.getLoaded().size() == 2);
		AppHost.tap(my, R.id.my_loaded);
		ListView loaded = (ListView) my.findViewById(R.id.my_loaded_listview);
		assertEquals(2, count(my, R.id.my_loaded_listview));
		File file = new File(WsSQLite.getLoaded().get(0).getLocalUrl());

		// played from here and reopened with the floating play button, a row shares its address
		AppHost.tap(AppHost.row(loaded, 0).findViewById(R.id.radio_click_ll));
		AppHost.next().finish();
		AppHost.idle();
		AppHost.tap(my, R.id.my_playing_bt);
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		AppHost.tap(AppHost.row((ListView) player.findViewById(R.id.play_listview), 1).findViewById(R.id.radio_share_bt));
		ShareActivity share = (ShareActivity) AppHost.next();
		// The address passed to sharing is the media field of the second downloaded record.
		assertEquals(WsSQLite.getLoaded().get(1).getMedialist(), share.getIntent().getStringExtra("radio_url"));
		share.finish();
		player.finish();
		AppHost.idle();

		// The row's delete button removes both the record and the copied file.
		AppHost.tap(AppHost.row(loaded, 0).findViewById(R.id.radio_delet_bt));
		AppHost.waitFor("the deletion", () -> WsSQLite.getLoaded().size() == 1 && !file.exists());
		assertEquals(1, count(my, R.id.my_loaded_listview));

		// Select all and delete also clears WsSQLite's downloading records, not only the
		// downloaded ones.
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(my, R.id.my_set_all_bt);
		AppHost.tap(my, R.id.my_start_bt);
		AppHost.waitFor("the deletion", () -> WsSQLite.getLoaded().isEmpty() && WsSQLite.getLoading().isEmpty());
	}
}
