/*
 * Opens the share popup for p07, passing the title, media URL and column as extras, then follows
 * each target. WeChat friends and moments produce two requests recorded by WXAPIFactory. Sina
 * Weibo signs in through the auth web view and then posts. Tencent Weibo shows its text and posts
 * it. The Sina share screen gets its token and fills its text only after the auth web view reaches
 * the redirect.
 */
package com.selvezo.weishifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.share.ShareActivity;
import com.selvezo.weishifm.view.share.SinaWeiboAuthActivity;
import com.selvezo.weishifm.view.share.SinaWeiboShareActivity;
import com.selvezo.weishifm.view.share.TencentWeiboShareActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.TencentWeibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sharing a programme to WeChat, Sina Weibo and Tencent Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Built from the server's base URL, this value goes in as "radio_url" and is expected inside
	 * every shared text.
	 */
	private static final String URL = AppHost.base() + "/media/p07.wav";

	/** The share popup for p07, as the list and player buttons open it. */
	private static ShareActivity share() {
		AppHost.startApp();
		android.content.Intent intent = new android.content.Intent(AppHost.app(), ShareActivity.class)
				.putExtra("radio_title", "睡前故事：小王子").putExtra("radio_url", URL).putExtra("radio_lanmu", "睡前故事");
		return AppHost.start(ShareActivity.class, intent);
	}

	private static String text(android.app.Activity a) {
		return ((EditText) a.findViewById(R.id.edit_text)).getText().toString();
	}

	@Test
	public void weChatFriendsAndMomentsGetTheTitleAndUrl() {
		ShareActivity share = share();
		AppHost.tap(share, R.id.share_weixin_bt);
		AppHost.tap(share, R.id.share_pengyou_bt);
		// Friends comes first and moments second, so request 0 has the session scene and request 1
		// the timeline scene.
		assertEquals(2, WXAPIFactory.getReceivedRequests().size());
		SendMessageToWX.Req friends = (SendMessageToWX.Req) WXAPIFactory.getReceivedRequests().get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
		assertEquals("睡前故事：小王子", friends.message.title);
		assertEquals(URL, ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline,
				((SendMessageToWX.Req) WXAPIFactory.getReceivedRequests().get(1)).scene);
	}

	/**
	 * Sina share, signed in on the web page: the stand-in's authorize page redirects to the app's
	 * redirect url, which the web view hands to its client or starts loading.
	 */
	private static SinaWeiboShareActivity sinaSignedIn(boolean pageStarts) throws Exception {
		AppHost.tap(share(), R.id.share_xinlang_bt);
		SinaWeiboShareActivity sina = (SinaWeiboShareActivity) AppHost.next();
		SinaWeiboAuthActivity auth = (SinaWeiboAuthActivity) AppHost.next();
		WebView page = (WebView) auth.findViewById(R.id.webview);
		// The last loaded URL is fetched directly with redirects off, so that the 302 and its
		// Location header can be handed to the client by hand.
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, conn.getResponseCode());
		// pageStarts chooses which WebViewClient callback receives the redirect URL; sign-in must
		// complete either way.
		if (pageStarts) {
			shadowOf(page).getWebViewClient().onPageStarted(page, conn.getHeaderField("Location"), null);
		} else {
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, conn.getHeaderField("Location"));
		}
		// Sign-in is done when the share screen is back on top and its text field has been filled.
		AppHost.waitFor("the token", () -> AppHost.top() == sina && text(sina).length() > 0);
		return sina;
	}

	@Test
	public void sinaWeiboSignsInAndPostsTheTitleAndUrlOnce() throws Exception {
		SinaWeiboShareActivity sina = sinaSignedIn(false);
		// The token is kept under "sina_weibo_token".
		assertTrue(SharePersistent.getInstance().get(sina, "sina_weibo_token").length() > 0);
		assertTrue(text(sina).startsWith("我正在用 微视FM 客户端收听睡前故事：小王子- " + URL + " 。"));

		AppHost.tap(sina, R.id.weibo_share_btn);
		AppHost.waitFor("the post", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.idle();
		// After the post succeeds, the share screen finishes itself.
		assertTrue(sina.isFinishing());

		// signed in now: the same text again is refused as repeated content
		AppHost.tap(share(), R.id.share_xinlang_bt);
		SinaWeiboShareActivity again = (SinaWeiboShareActivity) AppHost.next();
		AppHost.tap(again, R.id.weibo_share_btn);
		AppHost.waitFor("the refusal", () -> "不能重复发送相同的内容".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sinaWeiboSignsInAsThePageStartsAtTheRedirect() throws Exception {
		// the web view starts loading the redirect url: the sign-in still completes
		sinaSignedIn(true);
	}

	@Test
	public void tencentWeiboShowsTheTextAndSendsIt() {
		AppHost.tap(share(), R.id.share_tengxun_bt);
		TencentWeiboShareActivity tencent = (TencentWeiboShareActivity) AppHost.next();
		// The full text is a fixed prefix, the title, the URL and a fixed closing sentence; the
		// Sina test checks only the prefix.
		assertEquals("我正在用 微视FM 客户端收听睡前故事：小王子- " + URL + " 。随时、随地进行畅听电视台栏目，更多精彩尽在 微视FM", text(tencent));
		AppHost.tap(tencent, R.id.weibo_share_btn);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The text recorded as posted equals what the field showed.
		assertEquals(text(tencent), TencentWeibo.posts().get(0));
	}
}
