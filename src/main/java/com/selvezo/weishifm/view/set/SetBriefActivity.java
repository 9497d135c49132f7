/*
 * Shows the about-us brief page; its one control, the back button, closes it.
 */
package com.selvezo.weishifm.view.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.view.BaseActivity;

/**
 *  关于我们简介
 *
 */
public class SetBriefActivity extends BaseActivity {
	
	private ImageButton mBackBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brief);
		findViews();
		setListeners();
	}
	protected void findViews() {
		mBackBt=(ImageButton) findViewById(R.id.set_brief_back_bt);
	}
	protected void setListeners() {
		// A local listener is enough because closing the screen is its only action.
		mBackBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
}
