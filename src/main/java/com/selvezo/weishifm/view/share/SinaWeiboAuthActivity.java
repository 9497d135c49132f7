/*
 * Runs the Sina Weibo OAuth login page inside a WebView and turns a visit to the redirect URL into
 * a stored access token. WeiboWebViewClient sends redirect URLs to handleRedirectUrl. That method
 * either finishes the activity on an error or passes the code to getToken, whose Listener calls
 * complete on success. complete saves the token and its expiry through SharePersistent and returns
 * RESULT_OK. Load errors hide the web view and show a layout with a refresh button that restarts
 * startOAuth. The noLoadError flag is shared by the client callbacks and startOAuth, and decides
 * whether a finished page switches the web view back into sight.
 */
package com.selvezo.weishifm.view.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.WsApplication;
import com.selvezo.weishifm.module.dto.WeiboDto;
import com.selvezo.weishifm.module.share.sinaweibo.AccessToken;
import com.selvezo.weishifm.module.share.sinaweibo.AsyncWeiboRunner;
import com.selvezo.weishifm.module.share.sinaweibo.Utility;
import com.selvezo.weishifm.module.share.sinaweibo.Weibo;
import com.selvezo.weishifm.module.share.sinaweibo.WeiboException;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.utils.SinaWeibo;
import com.selvezo.weishifm.view.BaseActivity;

import java.io.IOException;

public class SinaWeiboAuthActivity extends BaseActivity {
	public static final String AUTH_CANCEL = "auth_cancel";
	private Weibo weibo;
	private ConnectivityManager manager;
	private String url;
	private WebView webView;
	private Button refresh;
	private LinearLayout errorView;
	private WeiboDto dto;
	private ProgressDialog mSpinner;
	/**
	 * What-code of the delayed handler message that shows the web view again and hides the error
	 * layout.
	 */
	public static final int MESSAGE=123123;
	/**
	 * Reset to true by startOAuth and set to false by onReceivedError. onPageFinished reads it, so
	 * a failed load keeps the error layout on screen instead of being swapped back.
	 */
	private boolean noLoadError=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_sina_auth);
		// The authorization page address is kept in a field so the refresh button can load it
		// again.
		url=getIntent().getStringExtra("url");
		manager=(ConnectivityManager)WsApplication.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		findViews();
		setListeners();
		startOAuth(url);
		weibo = Weibo.getInstance();
	}

	/**
	 * Called from onCreate and from the refresh button. Each run clears the error flag before
	 * loading, so a retry that succeeds can bring the web view back. Passwords and form data are
	 * not saved by the web view.
	 */
	private void startOAuth(String url) {
		noLoadError=true;
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.setWebViewClient(new WeiboWebViewClient());
		webView.loadUrl(url);
	}

	private class WeiboWebViewClient extends WebViewClient {

		/**
		 * Returning true in both branches means the web view loads every link itself. Redirect
		 * URLs are never loaded and go straight to the code handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(weibo.getRedirectUrl())) {
				handleRedirectUrl(view, url);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The flag is cleared before the layouts are swapped, so the onPageFinished that
			// follows the failure posts no MESSAGE.
			noLoadError=false;
			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The redirect page itself is never shown. Its URL is parsed for the code, and the
			// activity closes once the token request answers.
			if (url.startsWith(weibo.getRedirectUrl())) {
				handleRedirectUrl(view, url);
				view.stopLoading();
				return;
			} else {
				super.onPageStarted(view, url, favicon);
			}
			// The spinner is shown for each ordinary page start and dismissed in onPageFinished.
			if (mSpinner != null && SinaWeiboAuthActivity.this != null && !isFinishing()) {
				mSpinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (mSpinner != null && SinaWeiboAuthActivity.this != null && !isFinishing()) {
				// Only switch back to the web view when no load error occurred
				if(noLoadError){
					// The web view is brought back 500 ms after the page finishes, through the
					// handler below.
					Message msg=new Message();
					msg.what=MESSAGE;
					handler.sendMessageDelayed(msg, 500);
				}	
				mSpinner.dismiss();
			}
		}
	}

	/**
	 * Parses the redirect URL's parameters into a Bundle. If either the "error" or the
	 * "error_code" key is present, the activity closes without setting a result. Otherwise the
	 * "code" value goes on to the token request.
	 */
	private void handleRedirectUrl(WebView view, String url) {
		Bundle values = Utility.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null) {
			getToken(values);
		} else {
			finish();
		}
	}

	private void getToken(Bundle values) {
		String code = values.getString("code");
		SinaWeibo.getInstance().requestForToken(getApplicationContext(), code,
				new Listener());
	}

	/**
	 * Callbacks for the code-for-token exchange. The activity closes on an I/O or API error, and a
	 * parsed access token moves it on to complete.
	 */
	private class Listener implements AsyncWeiboRunner.RequestListener {

		@Override
		public void onComplete(String response) {
			dto = SinaWeibo.tokenParse(response);
			// If the parsed token is empty, nothing happens here and the activity stays open.
			if (!TextUtils.isEmpty(dto.getAccess_token())) {
				complete(dto);

				if (mSpinner != null && mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
			}
		}

		@Override
		public void onIOException(IOException e) {
			e.printStackTrace();
			if (mSpinner != null && mSpinner != null && mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			finish();
		}

		@Override
		public void onError(WeiboException e) {
			e.printStackTrace();
			if (mSpinner != null && mSpinner != null && mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			finish();
		}
	}

	/**
	 * The token is wrapped in an AccessToken and set on the Weibo singleton. Token, expires_in and
	 * the fetch time (milliseconds since the epoch, as decimal text) are then persisted under
	 * three keys, and RESULT_OK is set before finishing so the caller sees success.
	 */
	private void complete(WeiboDto dto) {
		String token = dto.getAccess_token();
		String expires_in = dto.getExpires_in();
		AccessToken accessToken = new AccessToken(token, "YOUR_APP_SECRET");
		accessToken.setExpiresIn(expires_in);
		Weibo.getInstance().setAccessToken(accessToken);
		/* Let us know that we have sign in */
		SharePersistent.getInstance().putString(this, "sina_weibo_token", token);
		SharePersistent.getInstance().putString(this, "sina_weibo_expires_in",
				expires_in);
		SharePersistent.getInstance().putString(this, "sina_weibo_get_token_time",
				System.currentTimeMillis() + "");

		setResult(RESULT_OK);
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			SinaWeiboAuthActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event); 
	}
	/**
	 * Does the same work as complete, but reads access_token and expires_in from a Bundle, stores
	 * them with put rather than putString, and sets no result before finishing.
	 */
	private void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		AccessToken accessToken = new AccessToken(token, "YOUR_APP_SECRET");
		accessToken.setExpiresIn(expires_in);
		Weibo.getInstance().setAccessToken(accessToken);
		/* Let us know that we have sign in */
		SharePersistent.getInstance().put(this, "sina_weibo_token", token);
		SharePersistent.getInstance().put(this, "sina_weibo_expires_in",
				expires_in);
		SharePersistent.getInstance().put(this, "sina_weibo_get_token_time",
				System.currentTimeMillis() + "");

		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refresh_btn:
			startOAuth(url);
			break;
		}
	}

	@Override
	protected void findViews() {
		webView=(WebView)findViewById(R.id.webview);
		errorView=(LinearLayout)findViewById(R.id.failure_layout);
		refresh=(Button)errorView.findViewById(R.id.refresh_btn);
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
	}

	@Override
	protected void setListeners() {
		refresh.setOnClickListener(this);
	}
	/**
	 * Created as a field on the UI thread, so MESSAGE is handled there and may touch the views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE:
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE); 
				break;
			}
		}
	};
}
