/*
 * Drives the download feature end to end through the real screens and checks the result in three
 * places: the rows of the download content provider, the records kept by WsSQLite, and the files
 * written to disk. Each test turns wifi on or off, starts the app with AppHost, and queues
 * programmes with the list's download button. AppHost.holdServices and AppHost.holdTasks freeze
 * the download service or the background tasks at chosen points, so a row can be seen pending,
 * paused or mid-copy. The server is taken down to force failures, and the status helper reads
 * provider rows by id between steps.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.classify.ClassifyActivity;
import com.selvezo.weishifm.view.my.MyActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.set.SetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Downloads: queued from a list, run by DownloadService, shown and driven in My, then played. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The app's main group, started afresh by each test and used to reach the My and Settings
	 * tabs.
	 */
	private MainActivityGroup group;

	/**
	 * Runs after every test, so a test that fails while the server is down still leaves it up for
	 * the next test.
	 */
	@After
	public void serverBack() {
		AppHost.serverUp();
	}

	/**
	 * Scans every provider row for the given _id and returns that row's status. It returns -1 when
	 * no row has the id, which the tests read as the row having been removed once its download
	 * finished or was deleted.
	 */
	private static int status(long id) {
		Cursor c = new DownloadManager(AppHost.app().getContentResolver(), AppHost.app().getPackageName())
				.query(new DownloadManager.Query());
		int status = -1;
		while (c.moveToNext()) {
			if (c.getLong(c.getColumnIndex("_id")) == id) {
				status = c.getInt(c.getColumnIndex("status"));
			}
		}
		c.close();
		return status;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return AppHost.app().getString(id);
	}

	@Test
	public void aDownloadPausesResumesEndsInTheDownloadedListAndPlaysFromItsFile() {
		AppHost.wifi(true);
		group = AppHost.startApp();
		ListView list = AppHost.stories(group);
		// With the download service held, the new row stays pending, so the label check and the
		// pause tap find it before any transfer starts.
		AppHost.holdServices = true;
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_load_bt));
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());

		MyActivity my = AppHost.my(group);
		AppHost.tap(my, R.id.my_loading);
		ListView loading = (ListView) my.findViewById(R.id.my_loading_listview);
		View row = AppHost.row(loading, 0);
		assertEquals("睡前故事：小王子", rowText(row, R.id.my_download_title));
		assertEquals(string(R.string.download_pendding), rowText(row, R.id.my_download_file_status));
		// A tap on a pending row's progress circle pauses it. Id 1 is the first row inserted into
		// a fresh provider.
		AppHost.tap(row.findViewById(R.id.circle_progress_bar));
		assertEquals(DownloadManager.STATUS_PAUSED, status(1));
		// Releasing the service and idling lets the paused state reach the row's label.
		AppHost.holdServices = false;
		AppHost.idle();
		assertEquals(string(R.string.download_paused), rowText(AppHost.row(loading, 0), R.id.my_download_file_status));

		// A second tap resumes the row. The wait ends only when all three effects of completion
		// have happened.
		AppHost.tap(AppHost.row(loading, 0).findViewById(R.id.circle_progress_bar));
		// once finished, the row is copied into the music folder, listed as downloaded and removed
		AppHost.waitFor("the download", () -> WsSQLite.getLoaded().size() == 1 && status(1) == -1
				&& AppHost.adapter(loading).getCount() == 0);
		String local = WsSQLite.getLoaded().get(0).getLocalUrl();
		// The copy must sit under the music folder and must be the whole file, not a partial one.
		assertTrue(local.contains("/weishi/music/") && new File(local).length() == 704044);

		AppHost.tap(my, R.id.my_loaded);
		ListView loaded = (ListView) my.findViewById(R.id.my_loaded_listview);
		// Playing from the downloaded tab must hand the player the local file, which is read from
		// the player engine's private MediaPlayer.
		AppHost.tap(AppHost.row(loaded, 0).findViewById(R.id.radio_click_ll));
		AppHost.next();
		AppHost.waitFor("playback", () -> AppHost.service(MusicService.class).getmPlayerEngine().isPlaying());
		MediaPlayer mp = ReflectionHelpers.getField(AppHost.service(MusicService.class).getmPlayerEngine(), "mMediaPlayer");
		assertEquals(DataSource.toDataSource(local), shadowOf(mp).getDataSource());
	}

	@Test
	public void aFailedDownloadIsRetriedAndSelectedDownloadsAreDeleted() {
		AppHost.wifi(true);
		group = AppHost.startApp();
		ListView list = AppHost.stories(group);
		// The server goes down before the tap, so the first attempt fails and its row reaches
		// STATUS_FAILED.
		AppHost.serverDown();
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_load_bt));
		AppHost.waitFor("the failure", () -> status(1) == DownloadManager.STATUS_FAILED);
		AppHost.serverUp();
		MyActivity my = AppHost.my(group);
		AppHost.tap(my, R.id.my_loading);
		ListView loading = (ListView) my.findViewById(R.id.my_loading_listview);
		View row = AppHost.row(loading, 0);
		// A failed row shows the error label, and tapping its progress circle starts it again now
		// that the server is back.
		assertEquals(string(R.string.download_error), rowText(row, R.id.my_download_file_status));
		AppHost.tap(row.findViewById(R.id.circle_progress_bar));
		AppHost.waitFor("the retried download", () -> WsSQLite.getLoaded().size() == 1);

		// Holding the services and closing My keeps the nine new downloads queued, not running,
		// while they are selected.
		AppHost.holdServices = true;
		my.finish();
		AppHost.idle();
		// more rows than the screen shows
		for (int i = 1; i < 10; i++) {
			AppHost.tap(AppHost.row(list, i).findViewById(R.id.radio_load_bt));
		}
		my = AppHost.my(group);
		AppHost.tap(my, R.id.my_loading);
		// Selection mode, then select all, then the start button deletes every selected row. Rows
		// 2 to 10 are the nine new downloads.
		AppHost.tap(my, R.id.my_set_bt);
		AppHost.tap(my, R.id.my_set_all_bt);
		AppHost.tap(my, R.id.my_start_bt);
		AppHost.waitFor("the deletion", () -> status(2) == -1 && status(10) == -1);
		// the cancelled programmes' records go; the finished one's stays
		assertEquals(1, WsSQLite.getLoading().size());
		// The record left is that of the first programme, whose download finished earlier.
		assertEquals("p07", WsSQLite.getLoading().get(0).getId());
	}

	@Test
	public void aProgrammeQueuedTwiceLeavesTheDownloadingTabAndIsDownloadedOnce() {
		AppHost.wifi(true);
		group = AppHost.startApp();
		AppHost.tap(AppHost.row(AppHost.stories(group), 0).findViewById(R.id.radio_click_ll));
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		ListView related = (ListView) player.findViewById(R.id.play_listview);
		// Waiting for ten rows ensures the related list has loaded before its first row is used.
		AppHost.waitFor("the related list", () -> AppHost.adapter(related).getCount() == 10);
		// p08 is queued from the related list, then from the player's own button once it plays
		AppHost.holdServices = true;
		// This queues p08 from the related list and then plays it, so the player's own download
		// button acts on the same programme.
		AppHost.tap(AppHost.row(related, 0).findViewById(R.id.radio_load_bt));
		AppHost.tap(AppHost.row(related, 0).findViewById(R.id.radio_click_ll));
		AppHost.waitFor("p08", () -> "p08".equals(Session.getInstence().getMusic().getId()));
		AppHost.tap(player, R.id.play_Top_load_ll);
		// The second request is accepted too, which leaves two rows for one programme.
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
		player.finish();
		AppHost.idle();
		MyActivity my = AppHost.my(group);
		AppHost.tap(my, R.id.my_loading);
		ListView loading = (ListView) my.findViewById(R.id.my_loading_listview);

		// the second row waits, paused, while the first finishes and is copied
		AppHost.tap(AppHost.row(loading, 1).findViewById(R.id.circle_progress_bar));
		// Background tasks are held from here on, so the first row stops at the copying label
		// instead of finishing at once.
		AppHost.holdTasks(true);
		AppHost.holdServices = false;
		AppHost.waitFor("the first download", () -> "正在缓存到SD卡...".equals(rowText(AppHost.row(loading, 0), R.id.my_download_file_status)));
		AppHost.holdTasks(true);
		AppHost.waitFor("the first copy", () -> WsSQLite.getLoaded().size() == 1);
		// the first row's deletion waits, and the list is drawn again meanwhile, as the other
		// download's progress redraws it
		AppHost.row(loading, 0);
		// This resumes the second row while the first row's deletion is still waiting.
		AppHost.tap(AppHost.row(loading, 1).findViewById(R.id.circle_progress_bar));
		AppHost.waitFor("the second download", () -> "正在缓存到SD卡...".equals(rowText(AppHost.row(loading, 1), R.id.my_download_file_status)));
		// Releasing the tasks lets both copies and both row removals run to the end.
		AppHost.holdTasks(false);
		AppHost.waitFor("both rows", () -> AppHost.adapter(loading).getCount() == 0 && status(1) == -1 && status(2) == -1);
		// Only one record is kept for the programme, whichever row finished first.
		assertEquals(1, WsSQLite.getLoaded().size());
		String local = WsSQLite.getLoaded().get(0).getLocalUrl();
		assertEquals(600044, new File(local).length());
		// both rows downloaded this one file; marked deleted, it stays
		assertEquals(600044, new File(local.replace("weishi/music/", "weishi/cache/")).length());
	}

	@Test
	public void theWifiOnlySwitchInSettingsGovernsTheDownloadButtons() {
		// With wifi off and the wifi-only setting at its default, the download button refuses and
		// asks for wifi.
		AppHost.wifi(false);
		group = AppHost.startApp();
		ListView list = AppHost.stories(group);
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_load_bt));
		assertEquals("请连接wifi！", ShadowToast.getTextOfLatestToast());

		SetActivity set = AppHost.tab(group, R.id.radio_item_set);
		// Turning the switch off in Settings lets the download button in Classify queue even
		// without wifi. The choice is stored as false under wifiSet.
		AppHost.tap(set, R.id.set_wifi_bt);
		ClassifyActivity classify = AppHost.tab(group, R.id.radio_item_classify);
		AppHost.tap(AppHost.row((ListView) classify.findViewById(R.id.cla_listview), 0).findViewById(R.id.radio_load_bt));
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
		assertEquals(false, AppHost.app().getSharedPreferences("UMESSAGE_APP", Context.MODE_PRIVATE).getBoolean("wifiSet", true));

		// the app starts again in a new process: the stored choice holds before Settings is opened
		AppHost.closeAll();
		// onCreate runs the application's setup again, so the stored preference has to be read
		// from storage and not from memory kept by the Settings screen.
		AppHost.app().onCreate();
		list = AppHost.stories(AppHost.startApp());
		AppHost.tap(AppHost.row(list, 1).findViewById(R.id.radio_load_bt));
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
	}
}
