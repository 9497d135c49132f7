package com.selvezo.weishifm.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selvezo.weishifm.utils.UiUtils;

/**
 * 界面基类：登记到活着的界面列表，子类实现查找控件和设置监听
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
	protected void onDestroy() {
		super.onDestroy();
		UiUtils.destroyActivity(this);
	}
}
