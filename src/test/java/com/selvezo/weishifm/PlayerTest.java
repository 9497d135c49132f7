/*
 * Drives the music player screen end to end. A programme is opened from a category row, a
 * recommend grid or the floating play button. The tests then read back the shared Session, the
 * PlayerEngine of the running MusicService, the local database and the on-screen views. Each test
 * starts the app fresh through AppHost and waits for playback and the ten-row related list before
 * touching any control. The helpers below only read state, so they can be polled inside waitFor
 * conditions.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.musicplayer.PlayerEngine;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.recommend.RecommendActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The player: opening a programme, its controls, the related list and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Kept as a field because one test taps the floating play button on the group's current tab
	 * after the player is closed.
	 */
	private MainActivityGroup group;

	/**
	 * Runs before every test so that a default accelerometer exists. The shake test later fetches
	 * it with getDefaultSensor and sends events through it.
	 */
	@Before
	public void device() {
		// the phone has an accelerometer, for shaking
		shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Plays the first programme of 文艺/有声故事 (p07) from its row, and waits for the related list. */
	private MusicPlayerActivity openFromCategory() {
		group = AppHost.startApp();
		ListView list = AppHost.stories(group);
		// The tap goes to the row's radio_click_ll child, the part of the row that opens the
		// player.
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_click_ll));
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		// Both conditions are needed, because playback can start before the related list's first
		// page of ten has loaded.
		AppHost.waitFor("playback and the related list", () -> engine().isPlaying() && related(player) == 10);
		return player;
	}

	/**
	 * Returns null when AppHost finds no MusicService. That is why the recommend-grid test checks
	 * engine() != null before calling isPlaying.
	 */
	private static PlayerEngine engine() {
		MusicService service = AppHost.service(MusicService.class);
		return service == null ? null : service.getmPlayerEngine();
	}

	private static int related(MusicPlayerActivity player) {
		return AppHost.adapter((ListView) player.findViewById(R.id.play_listview)).getCount();
	}

	private static String playing() {
		// The id of the track the session currently holds, for example "p07" for the first story;
		// every track check compares against it.
		return Session.getInstence().getMusic().getId();
	}

	private static String title(MusicPlayerActivity player) {
		return ((TextView) player.findViewById(R.id.mediacontroller_title)).getText().toString();
	}

	/**
	 * Reads which drawable resource the download icon's background was created from, so a test can
	 * tell ic_player_download from ic_player_download_ok.
	 */
	private static int downloadIcon(MusicPlayerActivity player) {
		return shadowOf(player.findViewById(R.id.play_Top_load_img).getBackground()).getCreatedFromResId();
	}

	/**
	 * The footer content showing means the list still offers another page; after page 2 the tests
	 * expect it GONE.
	 */
	private static boolean loadMoreShown(MusicPlayerActivity player) {
		return player.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aProgrammeFromACategoryPlaysMovesOnAtItsEndAndPagesItsRelatedList() {
		MusicPlayerActivity player = openFromCategory();
		assertEquals("p07", playing());
		assertEquals("睡前故事：小王子", title(player));
		assertEquals("01:28", ((TextView) player.findViewById(R.id.mediacontroller_time_total)).getText().toString());
		assertEquals("睡前故事", ((TextView) player.findViewById(R.id.radio_title_name_tv)).getText().toString());

		// The total time reads 01:28, which is 88,000 ms. Passing 88,100 ms carries playback 100
		// ms past the end, and completion moves on to p08.
		AppHost.pass(88000 + 100);
		AppHost.waitFor("the next track", () -> "p08".equals(playing()) && engine().isPlaying());
		assertEquals("睡前故事：丑小鸭", title(player));

		// reopened with the floating play button, the list pages on and its rows play what they show
		player.finish();
		AppHost.idle();
		// After the player finishes, the floating playing_bt sits on whichever activity the tab
		// group currently shows, so it is looked up there.
		AppHost.tap(group.getLocalActivityManager().getCurrentActivity(), R.id.playing_bt);
		MusicPlayerActivity again = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("the related list", () -> related(again) == 10);
		// The parent of the footer content is tapped, as that container is what asks for the next
		// page.
		AppHost.tap((View) again.findViewById(R.id.xlistview_footer_content).getParent());
		// The page load is given just over two seconds before the count is polled; the search
		// paging test uses the same 2,100 ms.
		AppHost.pass(2100);
		// Page 2 adds a single row, taking the count from 10 to 11, and the footer then hides
		// because no further page exists.
		AppHost.waitFor("page 2", () -> related(again) == 11);
		assertEquals(View.GONE, again.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Row 10 is the only row of page 2, and tapping it plays p18. Across the list, row n holds
		// p(8+n).
		AppHost.tap(AppHost.row((ListView) again.findViewById(R.id.play_listview), 10).findViewById(R.id.radio_click_ll));
		AppHost.waitFor("row 10's programme", () -> "p18".equals(playing()) && engine().isPlaying());
	}

	@Test
	public void theControlsPauseSeekSkipShakeAndSetTheVolume() {
		MusicPlayerActivity player = openFromCategory();
		// The first tap pauses. The session's music flag reads 1 while paused, whereas the
		// recommend tests wait for 2 during playback.
		AppHost.tap(player, R.id.mediacontroller_play_pause);
		assertFalse(engine().isPlaying());
		assertEquals(1, Session.getInstence().getmMusicFlag());
		// a phone call that rings and ends leaves the user's pause as it is
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing followed by idle stands for a call that comes and ends; a pause made by the user
		// must survive it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(engine().isPlaying());
		AppHost.tap(player, R.id.mediacontroller_play_pause);
		assertTrue(engine().isPlaying());

		SeekBar seek = (SeekBar) player.findViewById(R.id.mediacontroller_seekbar);
		SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
		// The listener is driven by hand: a user change to 60, then stop tracking. The position,
		// in ms, divided by 1000 must then read 60.
		seeking.onProgressChanged(seek, 60, true);
		seeking.onStopTrackingTouch(seek);
		AppHost.idle();
		assertEquals(60, engine().getCurrentPosition() / 1000);

		AppHost.tap(player, R.id.mediacontroller_next);
		AppHost.waitFor("the next track", () -> "p08".equals(playing()) && engine().isPlaying());
		AppHost.tap(player, R.id.mediacontroller_previous);
		AppHost.waitFor("the previous track", () -> "p07".equals(playing()) && engine().isPlaying());

		SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
		// An x acceleration of 20 on top of 9.8 on z counts as a shake. Which track follows is not
		// fixed, so the test only requires one other than p07.
		SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 20, 0, 9.8f }).build();
		shadowOf(sensors).sendSensorEventToListeners(shake);
		AppHost.waitFor("another track", () -> !"p07".equals(playing()) && engine().isPlaying());

		SeekBar volume = (SeekBar) player.findViewById(R.id.mediacontroller_volume);
		AppHost.tap(player, R.id.mediacontroller_vol_btn);
		assertEquals(View.VISIBLE, player.findViewById(R.id.seek_volume_RelativeLayout).getVisibility());
		// setProgress reports fromUser as false, so the listener is also called with fromUser
		// true; the music stream volume must then equal the progress, 3.
		volume.setProgress(3);
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
		assertEquals(3, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theFloatingPlayButtonReopensTheCurrentTrackOrSaysNothingIsChosen() {
		group = AppHost.startApp();
		RecommendActivity recommend = AppHost.tab(group, R.id.radio_item_recommend);
		AppHost.tap(recommend, R.id.rec_play_bt);
		// With nothing chosen yet, the play button only shows a toast and opens no player.
		assertEquals("您还没有点播收听内容！", ShadowToast.getTextOfLatestToast());

		AppHost.tap(AppHost.row((GridView) recommend.findViewById(R.id.scroll01_grid), 0));
		MusicPlayerActivity first = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("playback", () -> engine() != null && engine().isPlaying());
		// Wi-Fi is turned on before the download tap, so the track is queued and the reopened
		// player later reports it as already downloaded.
		AppHost.wifi(true);
		AppHost.tap(first, R.id.play_Top_fav_ll);
		AppHost.tap(first, R.id.play_Top_load_ll);
		first.finish();
		AppHost.idle();

		AppHost.tap(recommend, R.id.rec_play_bt);
		MusicPlayerActivity again = (MusicPlayerActivity) AppHost.next();
		assertEquals("7", again.getIntent().getAction());
		assertEquals("早间新闻：春运火车票开售", title(again));
		assertTrue(engine().isPlaying());
		// The seek bar is enabled at once, since playback is already under way when the screen
		// reopens.
		assertTrue(((SeekBar) again.findViewById(R.id.mediacontroller_seekbar)).isEnabled());
		// its own buttons act on the track it shows
		AppHost.tap(again, R.id.play_Top_fav_ll);
		// The favourite added on the first player is this same track, so this tap removes it and
		// the favourites table is empty again.
		assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, WsSQLite.getFavRadios().size());
		AppHost.tap(again, R.id.play_Top_load_ll);
		assertEquals("你已经下载过啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFavouriteDownloadAndShareButtonsActOnTheTrack() {
		MusicPlayerActivity player = openFromCategory();
		// The first tap adds p07 and the second removes it; the table is read after each tap to
		// match the toast.
		AppHost.tap(player, R.id.play_Top_fav_ll);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("p07", WsSQLite.getFavRadios().get(0).getId());
		AppHost.tap(player, R.id.play_Top_fav_ll);
		assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, WsSQLite.getFavRadios().size());

		// Wi-Fi-only downloads on mobile data: nothing is queued, and the icon does not say it is
		AppHost.wifi(false);
		AppHost.tap(player, R.id.play_Top_load_ll);
		assertEquals("请连接wifi！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_player_download, downloadIcon(player));
		AppHost.wifi(true);
		AppHost.tap(player, R.id.play_Top_load_ll);
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_player_download_ok, downloadIcon(player));
		assertEquals("p07", WsSQLite.getLoading().get(0).getId());
		// The queued download is checked in two places: the app's loading table holds p07, and the
		// DownloadManager query sees exactly one entry.
		assertEquals(1, new DownloadManager(player.getContentResolver(), player.getPackageName())
				.query(new DownloadManager.Query()).getCount());
		// A third tap on the same track is refused as already downloaded.
		AppHost.tap(player, R.id.play_Top_load_ll);
		assertEquals("你已经下载过啦！", ShadowToast.getTextOfLatestToast());

		AppHost.tap(player, R.id.play_Top_share_ll);
		ShareActivity share = (ShareActivity) AppHost.next();
		// The share screen receives the title on display as the "radio_title" extra.
		assertEquals("睡前故事：小王子", share.getIntent().getStringExtra("radio_title"));
	}

	@Test
	public void relatedItemsAreSelectedForFavouritesAndDownloads() {
		// the track opened is already a favourite and downloading: the answers are about the selection
		AppHost.wifi(true);
		group = AppHost.startApp();
		ListView stories = AppHost.stories(group);
		// p07 is favourited and queued from its category row before the player opens. The later
		// counts therefore start from p07 already being present.
		AppHost.tap(AppHost.row(stories, 0).findViewById(R.id.radio_fav_bt));
		AppHost.tap(AppHost.row(stories, 0).findViewById(R.id.radio_load_bt));
		AppHost.tap(AppHost.row(stories, 0).findViewById(R.id.radio_click_ll));
		MusicPlayerActivity player = (MusicPlayerActivity) AppHost.next();
		AppHost.waitFor("the related list", () -> related(player) == 10);
		ListView list = (ListView) player.findViewById(R.id.play_listview);
		// a cancelled pick is not saved with a later round, and paging goes on after each round
		AppHost.tap(player, R.id.play_set_fav_bt);
		AppHost.tap(AppHost.row(list, 2).findViewById(R.id.radio_selected));
		AppHost.tap(player, R.id.play_start_cancle_bt);
		assertTrue(loadMoreShown(player));
		AppHost.tap(player, R.id.play_set_fav_bt);
		AppHost.tap(AppHost.row(list, 4).findViewById(R.id.radio_selected));
		AppHost.tap(player, R.id.play_start_bt);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, WsSQLite.getFavRadios().size());
		assertTrue(loadMoreShown(player));
		// After a round the footer for paging reappears, while the header refresh content stays
		// hidden.
		assertFalse(player.findViewById(R.id.xlistview_header_content).getVisibility() == View.VISIBLE);

		// select-all after a tick picks each row once, and one tap unticks a row
		AppHost.tap(player, R.id.play_set_fav_bt);
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_selected));
		// Row 0 (p08) is ticked, then select-all ticks all ten without doubling row 0, and the
		// next tap unticks row 0. That saves rows 1 to 9, p09 to p17, which already include p12;
		// with p07 the total is 10.
		AppHost.tap(player, R.id.play_start_all_bt);
		AppHost.tap(AppHost.row(list, 0).findViewById(R.id.radio_selected));
		AppHost.tap(player, R.id.play_start_bt);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, WsSQLite.getFavRadios().size());

		AppHost.tap(player, R.id.play_set_load_bt);
		AppHost.tap(player, R.id.play_start_bt);
		// Confirming a download round with nothing ticked is refused with a prompt.
		assertEquals("请选择下载内容！", ShadowToast.getTextOfLatestToast());
		AppHost.tap(AppHost.row(list, 4).findViewById(R.id.radio_selected));
		AppHost.tap(player, R.id.play_start_bt);
		assertEquals("已添加到下载列表！", ShadowToast.getTextOfLatestToast());
		// Row 4 is p12, and it is the second loading entry, after p07 queued from the category
		// row.
		assertEquals("p12", WsSQLite.getLoading().get(1).getId());
		AppHost.tap(player, R.id.play_set_load_bt);
		AppHost.tap(AppHost.row(list, 4).findViewById(R.id.radio_selected));
		AppHost.tap(player, R.id.play_start_bt);
		// Selecting p12 again is refused with the selection round's own wording, which differs
		// from the single-track refusal.
		assertEquals("你已经下载过了！", ShadowToast.getTextOfLatestToast());

		// a row of the related list plays that programme
		AppHost.tap(AppHost.row(list, 2).findViewById(R.id.radio_click_ll));
		// Row 2 maps to p10, following the row n to p(8+n) pattern.
		AppHost.waitFor("that track", () -> "p10".equals(playing()) && engine().isPlaying());
	}
}
