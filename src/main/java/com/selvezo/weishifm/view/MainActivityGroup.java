/*
 * Defines the app's tabbed main screen as an AbsActivityGroup. It supplies the layout, container
 * and radio group ids, and four tabs (recommend, classify, live, set) as parallel button ids,
 * normal and selected icons, label strings and activity classes. Intent keys are mapped to a tab
 * through findRadioIdByIntentKey. onCreate locks the screen to portrait and stores the instance in
 * a static field that getInstance returns. CheckedToCla switches to the classify tab and passes it
 * a one-shot extra.
 */
package com.selvezo.weishifm.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.view.classify.ClassifyActivity;
import com.selvezo.weishifm.view.live.LiveActivity;
import com.selvezo.weishifm.view.recommend.RecommendActivity;
import com.selvezo.weishifm.view.set.SetActivity;
import com.selvezo.weishifm.view.widgets.AbsActivityGroup;

import java.util.HashMap;

public class MainActivityGroup extends AbsActivityGroup {

	// 跳转参数的key
	public static final String Launch_Recommend = "recommend";
	public static final String Launch_Classify = "classify";
	public static final String Launch_My = "my";
	public static final String Launch_Set = "set";

	/**
	 * Holds the most recently created group, which onCreate sets.
	 */
	private static MainActivityGroup mGroup;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mGroup=this;
	}
	
	/**
	 * 切换到分类页签，titleSetNum是分类页面要显示的一级栏目（从1开始），只交给这一次切换
	 */
	public void CheckedToCla(int titleSetNum) {
		// The extra is added before checkRadio and removed right after it, so it is on the intent
		// only while the switch runs; for example, CheckedToCla(2) exposes titleSetNum=2 to that
		// switch, and later switches see no extra.
		getIntent().putExtra("titleSetNum", titleSetNum);
		checkRadio(R.id.radio_item_classify);
		getIntent().removeExtra("titleSetNum");
	}

	public static MainActivityGroup getInstance(){
		if (mGroup==null) {
			mGroup=new MainActivityGroup();
		}
		return mGroup;
	}

	@Override
	protected int getContainer() {
		return R.id.activity_group_container;
	}

	@Override
	protected int getRadioGroup() {
		return R.id.activity_group_radioGroup;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.main_activity_group;
	}

	@Override
	protected int[] getRadioButtonIds() {
		// These ids, both icon maps, the label strings and getClasses all cover the same four tabs
		// in the same order; radio_item_my is the live tab, with the ZHIBO label and LiveActivity.
		return new int[] {
				R.id.radio_item_recommend,//推荐
				R.id.radio_item_classify,//分类
				R.id.radio_item_my,//直播
				R.id.radio_item_set//设置
		};
	}

	@Override
	protected HashMap<Integer, Integer> getRadioButtonImageNormalIds() {
		HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();

		ids.put(R.id.radio_item_recommend, R.drawable.tuijianmoren);
		ids.put(R.id.radio_item_classify, R.drawable.fenleimoren);
		ids.put(R.id.radio_item_my, R.drawable.zhibo);
		ids.put(R.id.radio_item_set, R.drawable.shezhimoren);

		return ids;
	}

	@Override
	protected HashMap<Integer, Integer> getRadioButtonImageSelectIds() {
		HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();

		ids.put(R.id.radio_item_recommend, R.drawable.tuijianxuanzhong);
		ids.put(R.id.radio_item_classify, R.drawable.fenleixuanzhong);
		ids.put(R.id.radio_item_my, R.drawable.zhiboxuanzhong);
		ids.put(R.id.radio_item_set, R.drawable.shezhixuanzhong);

		return ids;
	}

	@Override
	protected String[] getRadioButtonTexts() {
		
		String[] strings = { getResources().getString(R.string.RECOMMEND),
				getResources().getString(R.string.CLASSIFY),
				getResources().getString(R.string.ZHIBO),
				getResources().getString(R.string.SET) };
		return strings ;
	}

	@Override
	protected int findRadioIdByIntentKey(String key) {
		// Null, empty and unknown keys all give -1; for example, "set" gives R.id.radio_item_set.
		if (key == null || key.equals("")) {
			return -1;
		}

		if (key.equals(Launch_Recommend)) {
			return R.id.radio_item_recommend;
		} else if (key.equals(Launch_Classify)) {
			return R.id.radio_item_classify;
		} else if (key.equals(Launch_My)) {
			return R.id.radio_item_my;
		} else if (key.equals(Launch_Set)) {
			return R.id.radio_item_set;
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends Activity>[] getClasses() {
		Class<? extends Activity>[] classes = new Class[] {
				RecommendActivity.class,//推荐
				ClassifyActivity.class,//分类
				LiveActivity.class,//直播
				SetActivity.class//设置
		};
		return classes;
	}

}
