package com.selvezo.weishifm.view.widgets;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvezo.weishifm.R;

import java.util.HashMap;

/**
 * 底部单选按钮切换页签的界面组：每个按钮对应getClasses()中的一个界面，选中时在getContainer()里显示
 */
public abstract class AbsActivityGroup extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	/** Intent参数：启动时选中的页签，取值由findRadioIdByIntentKey解释 */
	public static final String LAUNCH_KEY = "launch";

	private ViewGroup mContainer;
	private RadioGroup mRadioGroup;

	protected abstract int getContainer();

	protected abstract int getRadioGroup();

	protected abstract int getLayoutResourceId();

	protected abstract int[] getRadioButtonIds();

	protected abstract HashMap<Integer, Integer> getRadioButtonImageNormalIds();

	protected abstract HashMap<Integer, Integer> getRadioButtonImageSelectIds();

	protected abstract String[] getRadioButtonTexts();

	protected abstract int findRadioIdByIntentKey(String key);

	public abstract Class<? extends Activity>[] getClasses();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		mContainer = (ViewGroup) findViewById(getContainer());
		mRadioGroup = (RadioGroup) findViewById(getRadioGroup());
		int[] ids = getRadioButtonIds();
		String[] texts = getRadioButtonTexts();
		for (int i = 0; i < ids.length; i++) {
			((RadioButton) findViewById(ids[i])).setText(texts[i]);
		}
		mRadioGroup.setOnCheckedChangeListener(this);
		int id = findRadioIdByIntentKey(getIntent().getStringExtra(LAUNCH_KEY));
		mRadioGroup.check(id == -1 ? ids[0] : id);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int[] ids = getRadioButtonIds();
		HashMap<Integer, Integer> normal = getRadioButtonImageNormalIds();
		HashMap<Integer, Integer> select = getRadioButtonImageSelectIds();
		for (int i = 0; i < ids.length; i++) {
			boolean checked = ids[i] == checkedId;
			RadioButton button = (RadioButton) findViewById(ids[i]);
			button.setCompoundDrawablesWithIntrinsicBounds(0, checked ? select.get(ids[i]) : normal.get(ids[i]), 0, 0);
			button.setTextColor(getResources().getColor(checked ? R.color.bottom_bt_select_text : R.color.bottom_bt_text));
			if (checked) {
				showActivity(getClasses()[i]);
			}
		}
	}

	/**
	 * 在容器中显示页签界面。页签的Intent带上本界面Intent的参数，已建立的界面也换成新的Intent，
	 * 它在onResume中就能读到
	 */
	private void showActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(this, cls);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		LocalActivityManager manager = getLocalActivityManager();
		Activity activity = manager.getActivity(cls.getName());
		// RadioGroup.check calls onCheckedChanged twice for one switch: the tab shown already stays
		if (activity != null && activity == manager.getCurrentActivity()) {
			return;
		}
		if (activity != null) {
			activity.setIntent(intent);
		}
		mContainer.removeAllViews();
		mContainer.addView(manager.startActivity(cls.getName(), intent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 选中radioId对应的页签
	 */
	protected void checkRadio(int radioId) {
		mRadioGroup.check(radioId);
	}

	/**
	 * 返回键交给当前页签的界面处理，它在按键松开时决定怎么做
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && current != null) {
			return current.onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}
}
