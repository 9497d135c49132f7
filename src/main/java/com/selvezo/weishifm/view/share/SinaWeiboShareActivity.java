/*
 * Lets the user edit and post a Sina Weibo status, with an optional image, built from text passed
 * in through the intent. onCreate builds the default text as prefix + text + suffix and asks
 * SinaWeibo to authorize, handing over to onActivityResult when authorization runs elsewhere. If a
 * URL was passed, it is shortened asynchronously and the editor is filled with prefix + short URL
 * + suffix. Callbacks for the shortening and the post only send messages to the handler, which
 * updates the views, shows toasts and finishes the activity on success. A text watcher trims input
 * past MAX_TEXT_SIZE, and cancelling the progress dialog closes the activity.
 */
package com.selvezo.weishifm.view.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.share.sinaweibo.AsyncWeiboRunner;
import com.selvezo.weishifm.module.share.sinaweibo.WeiboException;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.LoginTool;
import com.selvezo.weishifm.utils.SinaWeibo;
import com.selvezo.weishifm.view.BaseActivity;

import java.io.File;
import java.io.IOException;

public class SinaWeiboShareActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate. The URL and image path are optional.
	 */
	public final static String SHARE_CONTENT = "share_content";
	public final static String SHARE_CONTENT_FORWARD = "share_content_forward";
	public final static String SHARE_CONTENT_BACK = "share_content_back";
	public final static String SHARE_URL = "share_content_url";
	public final static String SHARE_IMG_PATH = "share_img_path";
	/**
	 * What-codes for the handler. DONE and FAILED report the post, SHORT_DONE and SHORT_FAILED
	 * report the URL shortening.
	 */
	public static final int MESSAGE_DONE = 22222;
	public static final int MESSAGE_FAILED = 333333;
	private Button shareButton;
	private ProgressDialog progress;
	private SinaWeibo sinaWeibo = new SinaWeibo();
	private Context context = this;
	private EditText editText;
	private String share_text = "";
	private String txt = "";
	private String url = "";
	private String content_forward = "";
	private String content_back = "";
	private String countens;
	private String shortUrl = "";
	private String shareImgPath = "";
	private String TAG = Log.makeTag(SinaWeiboShareActivity.class, true);
	/**
	 * Set by SendListener just before MESSAGE_FAILED: the API status code, or 0 for I/O failures.
	 * It is compared with the repeat-content codes.
	 */
	private int weiboErrorCode = 0;
	public static final int MESSAGE_SHORT_FAILED = 1;
	public static final int MESSAGE_SHORT_DONE = 2;
	/**
	 * API status codes that get the "repeated content" toast instead of the generic failure toast.
	 */
	public static final int REPEAT_CONTENT1 = 20017;
	public static final int REPEAT_CONTENT2 = 20019;
	public static final int MESSAGE = 11111;
	public static final int MAX_TEXT_SIZE = 180;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_content_edit);
		findViews();
		setListeners();
		initProgress();

		// 初始化分享内容
		Intent intent = this.getIntent();
		if (intent != null) {
			share_text = intent.getStringExtra(SHARE_CONTENT);
			url = intent.getStringExtra(SHARE_URL);
			content_forward = intent.getStringExtra(SHARE_CONTENT_FORWARD);
			content_back = intent.getStringExtra(SHARE_CONTENT_BACK);
			shareImgPath = intent.getStringExtra(SHARE_IMG_PATH);
		}
		// Example: forward "Listen: ", text "Song" and back " via app" give "Listen: Song via app
		// ". This is also the fallback sent when the edited text is only whitespace.
		countens = content_forward + share_text + content_back + " ";
		// When Authorize returns false, the editor is left unfilled here. onActivityResult with
		// SinaWeibo.REQUEST_CODE fills it once isWeiboAvailable reports true.
		if (sinaWeibo.Authorize(this)) {
			// Without a URL the editor is filled at once. With a URL, the progress dialog covers
			// the shortening and the handler fills the editor later.
			if (url == null) {
				editText.setText(countens + " ");
			} else {
				progress.show();
				sinaWeibo.requestForShorten(context, url, new Listener());
			}
		}
		// Puts the cursor after any text already set.
		editText.setSelection(editText.getText().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the authorization request is handled. If Weibo is still unavailable afterwards, the
		// dialog is dismissed and the activity closes.
		if (requestCode == SinaWeibo.REQUEST_CODE) {
			if (sinaWeibo.isWeiboAvailable(this.getApplicationContext())) {
				if (url == null) {
					editText.setText(countens);
				} else {
					progress.show();
					sinaWeibo.requestForShorten(context, url, new Listener());
				}
			} else {
				progress.dismiss();
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_share_btn:
			// Offline: only a retry toast is shown and nothing is sent.
			if (!Device.isOnline(getApplicationContext())) {
				Toast.makeText(context, getResources().getString(R.string.RETRY), Toast.LENGTH_SHORT).show();
			} else {
				// The trimmed text is posted. Text made only of whitespace (e.g. "   ") posts
				// countens instead, and an empty editor posts nothing.
				txt = editText.getText().toString().trim();
				if (!LoginTool.isEmpty(txt)) {
					sendWeibo(txt);
				} else {
					if (editText.getText().toString().length() > 0) {
						sendWeibo(countens);
					}
				}
			}
			break;
		}
	}

	/**
	 * Shortening callbacks. The short URL is parsed from the response before the handler is told,
	 * so MESSAGE_SHORT_DONE always sees it set.
	 */
	public class Listener implements AsyncWeiboRunner.RequestListener {

		@Override
		public void onComplete(String response) {
			shortUrl = SinaWeibo.getShortUrl(response);
			handler.sendEmptyMessage(MESSAGE_SHORT_DONE);
		}

		@Override
		public void onIOException(IOException e) {
			handler.sendEmptyMessage(MESSAGE_SHORT_FAILED);
		}

		@Override
		public void onError(WeiboException e) {
			handler.sendEmptyMessage(MESSAGE_SHORT_FAILED);
		}
	}

	/**
	 * The image is uploaded with the text only when the path is set, the file exists and it
	 * decodes to a bitmap. The decode serves only as that check, since the path itself is what is
	 * sent. In every other case a text-only update is posted.
	 */
	private void sendWeibo(String str) {
		progress.setMessage("正在分享到新浪微博...");
		progress.show();
		if (shareImgPath != null) {
			File file = new File(shareImgPath);
			if (file.exists()) {
				final Bitmap bf = BitmapFactory.decodeFile(shareImgPath);
				if (bf != null) {
					sinaWeibo.requestForUpload(context, shareImgPath, str, null, null, new SendListener());
					return;
				}
			}
		}
		sinaWeibo.requestForUpdate(context, str, null, null, new SendListener());
	}

	private class SendListener implements AsyncWeiboRunner.RequestListener {

		@Override
		public void onComplete(String response) {
			handler.sendEmptyMessage(MESSAGE_DONE);
		}

		@Override
		public void onIOException(IOException e) {
			// Reset to 0 so an API code from an earlier failed attempt cannot trigger the
			// repeat-content toast.
			weiboErrorCode = 0;
			handler.sendEmptyMessage(MESSAGE_FAILED);

		}

		@Override
		public void onError(WeiboException e) {
			weiboErrorCode = e.getStatusCode();
			handler.sendEmptyMessage(MESSAGE_FAILED);
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_SHORT_FAILED:
				// When shortening fails, the full URL is used. countens is left as built in
				// onCreate, so a whitespace-only send still posts the original text.
				editText.setText(content_forward + url + content_back + " ");
				editText.setSelection(editText.getText().length());
				progress.dismiss();
				break;
			case MESSAGE_SHORT_DONE:
				// countens is rebuilt around the short URL and no longer includes share_text. This
				// value is also the whitespace-only fallback.
				countens = content_forward + shortUrl + content_back + " ";
				editText.setText(countens);
				editText.setSelection(editText.getText().length());
				progress.dismiss();
				break;
			case MESSAGE_DONE:
				progress.dismiss();
				Toast.makeText(context, getResources().getString(R.string.sinaweibo_share_success), Toast.LENGTH_SHORT).show();
				SinaWeiboShareActivity.this.finish();
				break;
			// On failure the activity stays open so the user can edit and send again.
			case MESSAGE_FAILED:
				progress.dismiss();
				int messageId = R.string.sinaweibo_share_failed;
				if (weiboErrorCode == REPEAT_CONTENT1 || weiboErrorCode == REPEAT_CONTENT2) {
					Toast.makeText(context, getResources().getString(R.string.sinaweibo_share_repeat_content), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, getResources().getString(messageId), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private void initProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.is_retrieving_data));
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the search key is consumed. Back still reaches the dialog, cancels it and,
				// through onCancel, closes the activity.
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	protected void findViews() {
		shareButton = (Button) findViewById(R.id.weibo_share_btn);
		editText = (EditText) findViewById(R.id.edit_text);
	}

	@Override
	protected void setListeners() {
		shareButton.setOnClickListener(this);
		editText.addTextChangedListener(new MyTextWatcher());
	}

	/**
	 * Keeps the status within MAX_TEXT_SIZE characters as the user types or pastes.
	 */
	private class MyTextWatcher implements TextWatcher {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Keeps the sequence handed in here; its length is what afterTextChanged checks
			// against the limit.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();

			// Past the limit, a toast is shown and the range from one before the selection start
			// to the selection end is deleted. The text is then set back and the cursor returned
			// to the saved start.
			if (temp.length() > MAX_TEXT_SIZE) {
				Toast.makeText(SinaWeiboShareActivity.this, "抱歉！您超过发表的字数限制了。", Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				editText.setText(s);
				editText.setSelection(tempSelection);

			}
		}
	}
}
