package com.selvezo.weishifm.view.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.view.BaseActivity;
import com.tencent.weibo.TencentWeibo;

/**
 * 腾讯微博分享：显示要分享的文字，可编辑后发送
 */
public class TencentWeiboShareActivity extends BaseActivity {
	private EditText editText;
	private Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_content_edit);
		findViews();
		setListeners();
		editText.setText(getIntent().getStringExtra("tencent"));
		editText.setSelection(editText.getText().length());
	}

	@Override
	protected void findViews() {
		shareButton = (Button) findViewById(R.id.weibo_share_btn);
		editText = (EditText) findViewById(R.id.edit_text);
	}

	@Override
	protected void setListeners() {
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.weibo_share_btn) {
			return;
		}
		if (!Device.isOnline(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.RETRY), Toast.LENGTH_SHORT).show();
		} else if (TencentWeibo.post(editText.getText().toString().trim())) {
			Toast.makeText(this, getResources().getString(R.string.sinaweibo_share_success), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getResources().getString(R.string.sinaweibo_share_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
