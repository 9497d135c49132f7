/*
 * Covers the Settings tab and the timed-exit screen. It checks the push switch and its stored
 * value, clearing the cache folder behind a confirm dialog, and the update check against the
 * version the server publishes. It also checks feedback and the about and user-space links. The
 * timed-exit choice is held in TimeAlarm and Session across reopenings. The published version is
 * reset to 1, "1.0", after every test because one test raises it.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.selvezo.weishifm.module.alarm.TimeAlarm;
import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.my.MyActivity;
import com.selvezo.weishifm.view.set.SetActivity;
import com.selvezo.weishifm.view.set.SetBriefActivity;
import com.selvezo.weishifm.view.set.SetExitActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/** The Settings tab and the timed-exit screen (the exits themselves: ExitTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SetActivity settings() {
		return AppHost.tab(AppHost.startApp(), R.id.radio_item_set);
	}

	@Test
	public void thePushSwitchStopsAndResumesPushAndIsStored() {
		SetActivity set = settings();
		AppHost.tap(set, R.id.set_tuisong_bt);
		assertTrue(JPushInterface.isPushStopped(set));
		// The stored value alternates between 1 when push is stopped and 2 when it is resumed. The
		// default 0 passed to getInt means a missing key fails both checks.
		assertEquals(1, SharePersistent.getInstance().getInt(set, "tuisongSet", 0));
		AppHost.tap(set, R.id.set_tuisong_bt);
		assertFalse(JPushInterface.isPushStopped(set));
		assertEquals(2, SharePersistent.getInstance().getInt(set, "tuisongSet", 0));
	}

	@Test
	public void clearingTheCacheAsksThenEmptiesTheCacheFolder() throws Exception {
		SetActivity set = settings();
		// A file is placed in the cache folder first so the clearing has something to delete.
		// createNewFile returns false if the file already existed, which fails the test early.
		File cached = new File(WsCacheManager.getCacheDir(WsCacheManager.CACHE_FOLDER), "old.json");
		assertTrue(cached.createNewFile());
		AppHost.tap(set, R.id.set_clear_cache_bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The clearing is confirmed through the dialog's positive button, and the deletion is then
		// awaited together with its toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the clearing", () -> !cached.exists() && "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void catalogueVersion() {
		AppHost.server.publishVersion(1, "1.0");
	}

	@Test
	public void updateFeedbackAboutAndMySpace() {
		SetActivity set = settings();
		AppHost.tap(set, R.id.set_aboutus_new_update_bt);
		AppHost.waitFor("the update answer", () -> "您已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
		// a newer version published: the dialog names it
		AppHost.server.publishVersion(2, "2.0");
		AppHost.tap(set, R.id.set_aboutus_new_update_bt);
		AppHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("最新版本：2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check is refused at once with a toast; nothing is awaited.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.tap(set, R.id.set_aboutus_new_update_bt);
		assertEquals("暂无网络，请检查网络后重试！", ShadowToast.getTextOfLatestToast());

		AppHost.tap(set, R.id.set_aboutus_suggestion_new_bt);
		assertEquals(1, FeedbackAgent.getConversationCount());
		AppHost.tap(set, R.id.set_about_us_bt);
		assertTrue(AppHost.next() instanceof SetBriefActivity);
		AppHost.top().finish();
		AppHost.tap(set, R.id.set_user_space_bt);
		assertTrue(AppHost.next() instanceof MyActivity);
	}

	@Test
	public void theTimedExitStartsItsCountdownShowsItAgainAndIsCancelled() {
		SetActivity set = settings();
		AppHost.tap(set, R.id.set_exit_bt);
		SetExitActivity first = (SetExitActivity) AppHost.next();
		// "exit now" switched off, with no countdown before, stays off on reopening
		AppHost.tap(first, R.id.set_exit_bt);
		AppHost.tap(first, R.id.set_exit_now_bt);
		AppHost.tap(first, R.id.set_exit_bt);
		first.finish();
		AppHost.idle();
		AppHost.tap(set, R.id.set_exit_bt);
		SetExitActivity exit = (SetExitActivity) AppHost.next();
		assertFalse(Session.getInstence().ismDoneExit());
		// With the switch off, choosing 30 sets no alarm. Once the switch is on, 30 sets the flag
		// and a time of 30.
		AppHost.tap(exit, R.id.set_exit_30_bt);
		assertFalse(TimeAlarm.getInstance(exit).ismSetFlag());
		AppHost.tap(exit, R.id.set_exit_bt);
		AppHost.tap(exit, R.id.set_exit_30_bt);
		assertTrue(TimeAlarm.getInstance(exit).ismSetFlag());
		assertEquals(30, TimeAlarm.getInstance(exit).getmSetTime());
		exit.finish();
		AppHost.idle();

		// reopened, the screen shows the chosen time (the same marker as a fresh choice)
		AppHost.tap(set, R.id.set_exit_bt);
		SetExitActivity again = (SetExitActivity) AppHost.next();
		// Comparing ConstantState shows which drawable each marker was built from: 15 unselected,
		// 30 selected.
		assertEquals(again.findViewById(R.id.set_exit_15_img).getBackground().getConstantState(),
				again.getResources().getDrawable(R.drawable.weixuanzhong).getConstantState());
		assertEquals(again.findViewById(R.id.set_exit_30_img).getBackground().getConstantState(),
				again.getResources().getDrawable(R.drawable.xuanzhong).getConstantState());

		// "Exit now" marks the session as done-exit; switching off then clears both that mark and
		// the alarm flag.
		AppHost.tap(again, R.id.set_exit_now_bt);
		assertTrue(Session.getInstence().ismDoneExit());
		AppHost.tap(again, R.id.set_exit_bt);
		assertFalse(TimeAlarm.getInstance(again).ismSetFlag());
		assertFalse(Session.getInstence().ismDoneExit());
	}
}
