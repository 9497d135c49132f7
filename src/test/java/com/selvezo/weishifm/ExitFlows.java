/*
 * Holds the flows that end the app: the back key on Recommend with its confirm dialog, the timed
 * exit, and exit-after-the-track. Each flow first starts a download, held by AppHost.holdServices
 * and forced to RUNNING in the provider. It then drives the exit and waits until the provider
 * shows the download paused, printing a marker that ExitTest looks for. Every flow ends with fail,
 * because passing that point means the app never exited. These tests are meant to run only through
 * main in a child JVM, not in the normal suite.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.download.DownloadProvider;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.set.SetActivity;
import com.selvezo.weishifm.view.set.SetExitActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The ways the app closes itself, each ending the process (UiUtils calls System.exit). ExitTest
 * runs each flow in a JVM of its own: main(flow) exits with 2 if the app did not end it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlows {

	/**
	 * Runs the single test method named by args[0] and prints any failure traces. It then exits
	 * with 2 whatever the outcome, so status 0 can only come from the app's own exit during the
	 * flow.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(ExitFlows.class, args[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(2);
	}

	private MainActivityGroup group;
	private ListView stories;

	/** The app with its 有声故事 list shown. */
	private void appWithStories() {
		AppHost.wifi(true);
		group = AppHost.startApp();
		stories = AppHost.stories(group);
	}

	/** A download of the list's first programme, running. */
	private void aRunningDownload() {
		// the download service is kept busy, holding the transfer where it is
		AppHost.holdServices = true;
		AppHost.tap(AppHost.row(stories, 0).findViewById(R.id.radio_load_bt));
		// Because the service is held, nothing would move the new row on. The update has no
		// selection, so it marks every provider row as running, which the exit must then pause.
		ContentValues running = new ContentValues();
		running.put("status", DownloadManager.STATUS_RUNNING);
		AppHost.app().getContentResolver().update(DownloadProvider.CONTENT_URI, running, null, null);
	}

	/**
	 * Checks only the first provider row and prints the marker once it is paused. ExitTest treats
	 * a missing marker as a failed flow even if the exit status is 0.
	 */
	private static void waitForPausedDownload() {
		AppHost.waitFor("the paused download", () -> {
			Cursor c = new DownloadManager(AppHost.app().getContentResolver(), AppHost.app().getPackageName())
					.query(new DownloadManager.Query());
			c.moveToFirst();
			boolean paused = c.getInt(c.getColumnIndex("status")) == DownloadManager.STATUS_PAUSED;
			c.close();
			return paused;
		});
		System.out.println("EXIT-FLOW downloads paused");
	}

	/**
	 * Opens the exit screen from the Settings tab, then taps its exit button so the countdown
	 * choices are offered. The caller picks the duration.
	 */
	private SetExitActivity timedExitScreen() {
		SetActivity set = AppHost.tab(group, R.id.radio_item_set);
		AppHost.tap(set, R.id.set_exit_bt);
		SetExitActivity exit = (SetExitActivity) AppHost.next();
		AppHost.tap(exit, R.id.set_exit_bt);
		return exit;
	}

	@Test
	public void backKeyOnRecommend() {
		appWithStories();
		aRunningDownload();
		AppHost.tab(group, R.id.radio_item_recommend);
		// Both down and up are dispatched, since the group may act on either. The positive button
		// of the dialog that appears confirms the exit.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForPausedDownload();
		// Two seconds of clock give the exit time to run. Reaching fail means the process outlived
		// it.
		AppHost.pass(2000);
		fail("the app did not end");
	}

	@Test
	public void timedExit() {
		appWithStories();
		// a first countdown of the same length runs out with every screen closed: the process lives on
		AppHost.tap(timedExitScreen(), R.id.set_exit_15_bt);
		AppHost.closeAll();
		AppHost.pass(15 * 60 * 1000);
		appWithStories();
		aRunningDownload();
		timedExitScreen();
		AppHost.tap(AppHost.top(), R.id.set_exit_15_bt);
		// The clock stops 4.5 s before the second countdown ends. The download must already be
		// paused there, and the further 5 s carries the countdown past its end.
		AppHost.pass(15 * 60 * 1000 - 4500);
		waitForPausedDownload();
		AppHost.pass(5000);
		fail("the app did not end");
	}

	@Test
	public void exitNowAfterTheTrack() {
		appWithStories();
		AppHost.tap(AppHost.row(stories, 1).findViewById(R.id.radio_click_ll));
		AppHost.next();
		AppHost.waitFor("playback", () -> AppHost.service(MusicService.class).getmPlayerEngine().isPlaying());
		AppHost.top().finish();
		aRunningDownload();
		AppHost.tap(timedExitScreen(), R.id.set_exit_now_bt);
		// The clock moves on 85.1 s after exit-now is chosen while the track plays. The pause is
		// then awaited before a further 5 s.
		AppHost.pass(85 * 1000 + 100);
		waitForPausedDownload();
		AppHost.pass(5000);
		fail("the app did not end");
	}
}
