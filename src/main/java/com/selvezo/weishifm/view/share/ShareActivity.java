/*
 * Popup that shares a program to WeChat friends or moments, Sina Weibo or Tencent Weibo, using the
 * title, url and lanmu it receives as intent extras. onCreate reads the extras, rewrites the host
 * in the url and fetches the WeChat api. Each share click first logs an analytics event through
 * upEvent. The WeChat choices send directly through WeixinShareApi and leave the popup open, while
 * the two Weibo choices pass composed text to their own activity and close this one.
 */
package com.selvezo.weishifm.view.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.share.weixin.WeixinApi;
import com.selvezo.weishifm.module.share.weixin.WeixinShareApi;
import com.selvezo.weishifm.utils.StringUtils;
import com.selvezo.weishifm.view.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 分享界面（弹出样式）
 */

public class ShareActivity extends BaseActivity {
	
	private ImageButton mShutBt; // 取消弹出
	private LinearLayout mWeixinBt, mPengyouBt, mXinlangBt, mTengxunBt;
	private String mLanmu,mContent_forward , mContent;
	private String mUrl = "";
	private String mContent_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the window behind the layout is transparent, which gives
		// the popup look.
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		mContent_forward="我正在用 微视FM 客户端收听";
		// mContent, mUrl and mLanmu are replaced from the intent below; only mContent_forward and
		// mContent_back keep these texts.
		mContent = "央视节目";
		mUrl = "";
		mLanmu="";
		mContent_back = "随时、随地进行畅听电视台栏目，更多精彩尽在 微视FM";
		
		setContentView(R.layout.activit_share);
		Intent it = getIntent();
		mContent = it.getStringExtra("radio_title");//微信分享内容
		String url = it.getStringExtra("radio_url");
		System.out.println("@分享的url11======================="+url);
		mLanmu = it.getStringExtra("radio_lanmu");
		// 把媒体服务器的IP地址换成域名
		mUrl = url.replace("203.0.113.10", "media.host.example");
		System.out.println("@分享的url======================="+url);
		System.out.println("@分享的murl======================="+mUrl);
		findViews();
		setListeners();
		// Fetched after the listeners are set but before any click is handled, since clicks arrive
		// only after onCreate returns.
		api = WeixinApi.getInstance(this).getApi();
	}

	@Override
	protected void findViews() {
		mShutBt = (ImageButton) findViewById(R.id.share_shut_bt);

		mWeixinBt = (LinearLayout) findViewById(R.id.share_weixin_bt);
		mPengyouBt = (LinearLayout) findViewById(R.id.share_pengyou_bt);
		mXinlangBt = (LinearLayout) findViewById(R.id.share_xinlang_bt);
		mTengxunBt = (LinearLayout) findViewById(R.id.share_tengxun_bt);
	}

	@Override
	protected void setListeners() {
		mShutBt.setOnClickListener(this);

		mWeixinBt.setOnClickListener(this);
		mPengyouBt.setOnClickListener(this);
		mXinlangBt.setOnClickListener(this);
		mTengxunBt.setOnClickListener(this);

	}
	private IWXAPI api;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		/* 取消弹出 分享 */
		case R.id.share_shut_bt: // 取消弹出
			finish();
			break;
		/* 分享 */
		case R.id.share_weixin_bt:	//微信分享  朋友列表
			upEvent(mLanmu,mContent);
			new WeixinShareApi(this,api,mContent, mUrl).sendMsgToWeixin(1);
			break;
		case R.id.share_pengyou_bt:	//微信分享  朋友圈
			upEvent(mLanmu,mContent);
			new WeixinShareApi(this,api,mContent, mUrl).sendMsgToWeixin(2);
			break;
		case R.id.share_xinlang_bt:
			upEvent(mLanmu,mContent);
			Intent sinaWeibo = new Intent(ShareActivity.this, SinaWeiboShareActivity.class);
			sinaWeibo.putExtra("share_content_forward",mContent_forward); //分享描述内容前面
			// Only the middle part carries the title and url; for example, title T and url U give
			// "T- U 。". The prefix and suffix are sent as separate extras.
			sinaWeibo.putExtra("share_content",mContent+"- "+ mUrl +" 。");	//分享的内容
			sinaWeibo.putExtra("share_content_back",mContent_back);
			startActivity(sinaWeibo);
			finish();
			break;
		case R.id.share_tengxun_bt:
			upEvent(mLanmu,mContent);
			Intent tencent = new Intent(ShareActivity.this, TencentWeiboShareActivity.class);
			// Tencent gets a single joined string: prefix, title, "- ", url, " 。", then suffix.
			tencent.putExtra("tencent",mContent_forward+mContent+"- "+mUrl +" 。"+mContent_back);
			startActivity(tencent);
			finish();
			break;
		default:
			break;
		}
	}
	

	/**
	 * 友盟事件统计
	 * @param lanmu 栏目
	 * @param title 标题
	 */
	private void upEvent(String lanmu,String title) {
		// Event attributes: type is always "share" and name is the title, while the event id comes
		// from StringUtils.getEventStr applied to the lanmu.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "share");
		map.put("name", title);
		String id = StringUtils.getEventStr(lanmu);
		MobclickAgent.onEvent(this, id, map);
	}

}
