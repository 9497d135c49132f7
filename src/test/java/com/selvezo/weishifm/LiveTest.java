/*
 * Tests the live tab against the test server by setting the JVM's default time zone so that the
 * device clock reads a chosen time of day. The time decides which channel slots are on air and
 * whether a banner page may open. The first test follows a channel from the list into its details
 * screen and its stream, then checks the 5 s polling and that polling stops when the user leaves
 * while a request is still waiting. The second test sleeps in real time across a programme's end.
 * The zone and the server are restored after each test.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.live.LiveActivity;
import com.selvezo.weishifm.view.live.LiveDetailsActivity;
import com.selvezo.weishifm.view.widgets.ViewFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Live radio: the channel list and banner, a channel's stream and its details. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * The default zone is captured when the test instance is built and put back after each test,
	 * because both tests replace it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Whether now lies strictly inside "HH:mm--HH:mm", as the live list judges it. */
	private static boolean onAir(String slot) {
		String now = new SimpleDateFormat("HHmm").format(new Date());
		String[] t = slot.replace(":", "").split("--");
		return t[0].compareTo(t[1]) < 0 ? now.compareTo(t[0]) > 0 && now.compareTo(t[1]) < 0
				: !(now.compareTo(t[1]) > 0 && now.compareTo(t[0]) < 0);
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	@After
	public void serverBack() {
		AppHost.serverUp();
	}

	@Test
	public void aChannelOnAirPlaysItsStreamAndShowsItsDetails() throws Exception {
		// the device's clock says 23:30, where the banner's 都市之声 (19:00--00:00) runs past midnight
		int minutes = Math.floorMod(23 * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60)));
		LiveActivity live = AppHost.tab(AppHost.startApp(), R.id.radio_item_my);
		ListView list = (ListView) live.findViewById(R.id.live_listview);
		// The adapter appears only after the channel list arrives, so a null adapter is also
		// waited out.
		AppHost.waitFor("the channels", () -> list.getAdapter() != null && AppHost.adapter(list).getCount() == 3);
		assertEquals(View.VISIBLE, live.findViewById(R.id.living_lunbo).getVisibility());
		ViewFlow banner = (ViewFlow) ((ViewGroup) live.findViewById(R.id.living_view_flow_layout)).getChildAt(0);
		assertEquals(2, banner.getChildCount());
		AppHost.tap(banner.getChildAt(0));
		assertEquals("都市之声", AppHost.next().getIntent().getStringExtra("title"));
		AppHost.top().finish();
		AppHost.idle();
		// 故事广播's 夜读时光 (22:15--03:15, flag "1") is on air past midnight but not listenable live
		AppHost.tap(AppHost.row(list, 2));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qd).isShown());

		// Takes the first of the three rows whose slot this test's own onAir judges to be on air
		// at 23:30.
		View channel = null;
		for (int i = 0; i < 3 && channel == null; i++) {
			View row = AppHost.row(list, i);
			if (onAir(((TextView) row.findViewById(R.id.grid_live_time)).getText().toString())) {
				channel = row;
			}
		}
		String name = ((TextView) channel.findViewById(R.id.gird_live_title)).getText().toString();
		String programme = ((TextView) channel.findViewById(R.id.gird_live_short_title)).getText().toString();
		String time = ((TextView) channel.findViewById(R.id.grid_live_time)).getText().toString();
		AppHost.tap(channel);
		LiveDetailsActivity details = (LiveDetailsActivity) AppHost.next();
		AppHost.waitFor("the details", () -> details.findViewById(R.id.live_details_listview).getVisibility() == View.VISIBLE);
		assertEquals(programme, ((TextView) details.findViewById(R.id.live_detail_title)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.live_detail_zhuchiren)).getText().length() > 0);
		assertEquals(time, ((TextView) details.findViewById(R.id.live_detail_time)).getText().toString());
		assertEquals(name, ((TextView) details.findViewById(R.id.lp_live_content)).getText().toString());
		AppHost.waitFor("the stream", () -> AppHost.service(MusicService.class).getmPlayerEngine().isPlaying());

		// the details are fetched again every 5 s while the screen is shown
		ListView rows = (ListView) details.findViewById(R.id.live_details_listview);
		// A one-element array lets the anonymous observer increment the counter that the waits
		// read.
		int[] refreshed = new int[1];
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		// Five seconds of clock is one poll period, and the first refresh must change the
		// adapter's data.
		AppHost.pass(5000);
		AppHost.waitFor("the refresh", () -> refreshed[0] > 0);
		assertTrue(rows.getAdapter().getCount() > 0);

		AppHost.tap(details, R.id.live_detail_show_bt);
		assertEquals(View.VISIBLE, details.findViewById(R.id.live_detail_content_ll).getVisibility());
		AppHost.tap(details, R.id.live_detail_show_bt);
		assertEquals(View.GONE, details.findViewById(R.id.live_detail_content_ll).getVisibility());

		// the user goes back while a poll waits for a slow server: its late failure polls no more
		AppHost.serverDown();
		// With the server down, this socket takes the port and queues connections without ever
		// accepting them, so the next poll waits. The user leaves during that wait, and closing
		// the socket then makes the request fail.
		try (ServerSocket slow = new ServerSocket(AppHost.PORT, 5, InetAddress.getByName("127.0.0.1"))) {
			AppHost.pass(5000);
			AppHost.tap(details, R.id.live_detail_search_bt);
		}
		AppHost.serverUp();
		// Real sleeps let the late failure arrive, while eight seconds of clock would fire any
		// rescheduled poll. The count must stay at the single earlier refresh.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(200);
			AppHost.pass(1000);
		}
		assertEquals(1, refreshed[0]);

		// the stream does not end with the programme
		AppHost.pass(15 * 60 * 1000);
		assertTrue(AppHost.service(MusicService.class).getmPlayerEngine().isPlaying());
	}

	@Test
	public void aBannerPageTappedAfterItsProgrammeEndedDoesNotOpenIt() throws Exception {
		MainActivityGroup group = AppHost.startApp();
		// the device's clock says 18:59:50: 都市之声's 午后阳光 (14:00--19:00) ends in 10 s
		int seconds = Math.floorMod(68390 - (int) (System.currentTimeMillis() / 1000 % 86400), 86400);
		seconds = seconds > 43200 ? seconds - 86400 : seconds;
		TimeZone.setDefault(new SimpleTimeZone(seconds * 1000, ZoneOffset.ofTotalSeconds(seconds).getId()));
		LiveActivity live = AppHost.tab(group, R.id.radio_item_my);
		ListView list = (ListView) live.findViewById(R.id.live_listview);
		AppHost.waitFor("the channels", () -> list.getAdapter() != null && AppHost.adapter(list).getCount() == 3);
		// Confirms the first row is the slot ending at 19:00 before waiting for that end.
		assertEquals("14:00--19:00", ((TextView) AppHost.row(list, 0).findViewById(R.id.grid_live_time)).getText().toString());
		ViewGroup banner = (ViewGroup) live.findViewById(R.id.living_view_flow_layout);
		// the page shown at 18:59 is tapped at 19:00, when the programme has ended
		Thread.sleep(Math.max(0, 68400200 - Math.floorMod(System.currentTimeMillis() + seconds * 1000L, 86400000L)));
		AppHost.tap(((ViewGroup) banner.getChildAt(0)).getChildAt(0));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}
}
