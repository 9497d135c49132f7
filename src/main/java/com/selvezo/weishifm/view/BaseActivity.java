package com.selvezo.weishifm.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selvezo.weishifm.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 界面基类：登记到活着的界面列表，统计界面时长，子类实现查找控件和设置监听
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.createActivity(this);
	}

	protected abstract void findViews();

	protected abstract void setListeners();

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiUtils.destroyActivity(this);
	}
}
