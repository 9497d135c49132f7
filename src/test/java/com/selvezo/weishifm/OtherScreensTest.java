/*
 * Opens each settings sub-screen directly through an explicit intent and drives its buttons. It
 * covers the user screen's push, Wi-Fi and exit controls, the about screen's update check,
 * feedback and brief links, and the suggestion screen's commit and back. Every test goes through
 * open, so the app is running before the screen is built. Each test ends by checking that the back
 * button finishes the screen.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.set.SetAboutUsActivity;
import com.selvezo.weishifm.view.set.SetBriefActivity;
import com.selvezo.weishifm.view.set.SetExitActivity;
import com.selvezo.weishifm.view.set.SetSuggestionActivity;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The screens in the code that nothing opens: each opens when started and its controls work. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * startApp runs before the activity is started, so the screen is created inside an app that is
	 * already up, an order every test here depends on.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		AppHost.startApp();
		return AppHost.start(cls, new Intent(AppHost.app(), cls));
	}

	@Test
	public void userSettings() {
		SetUserActivity user = open(SetUserActivity.class);
		AppHost.tap(user, R.id.set_tuisong_bt);
		assertTrue(JPushInterface.isPushStopped(user));
		AppHost.tap(user, R.id.set_wifi_bt);
		// One tap turns the static flag off and stores false under "wifiSet". Because getBoolean
		// is given true as its default, the second assertion passes only if a false was actually
		// written.
		assertFalse(SetUserActivity.mWifiFlag);
		assertFalse(SharePersistent.getInstance().getBoolean(user, "wifiSet", true));
		AppHost.tap(user, R.id.set_exit_bt);
		assertTrue(AppHost.next() instanceof SetExitActivity);
		// The exit screen is closed first so that the next tap lands on the user screen again.
		AppHost.top().finish();
		AppHost.tap(user, R.id.back_bt);
		assertTrue(user.isFinishing());
	}

	@Test
	public void aboutUs() {
		SetAboutUsActivity about = open(SetAboutUsActivity.class);
		AppHost.tap(about, R.id.set_aboutus_update_bt);
		// The update answer arrives later, so the latest toast is polled instead of being read
		// once.
		AppHost.waitFor("the update answer", () -> "您已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.tap(about, R.id.set_aboutus_suggestion_bt);
		// One tap on the suggestion button must open exactly one feedback conversation.
		assertEquals(1, FeedbackAgent.getConversationCount());
		AppHost.tap(about, R.id.set_aboutus_brief_bt);
		assertTrue(AppHost.next() instanceof SetBriefActivity);
		AppHost.tap(AppHost.top(), R.id.set_brief_back_bt);
		AppHost.tap(about, R.id.back_bt);
		assertTrue(about.isFinishing());
	}

	@Test
	public void suggestion() {
		SetSuggestionActivity suggestion = open(SetSuggestionActivity.class);
		AppHost.tap(suggestion, R.id.commit_btn);
		// With nothing typed, commit leaves the screen open; only back finishes it.
		assertFalse(suggestion.isFinishing());
		AppHost.tap(suggestion, R.id.back_bt);
		assertTrue(suggestion.isFinishing());
	}
}
