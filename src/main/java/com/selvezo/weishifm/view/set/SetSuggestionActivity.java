/*
 * Shows a feedback screen with a text field, a commit button and a back button, and routes both
 * buttons through onClick.
 */
package com.selvezo.weishifm.view.set;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.view.BaseActivity;

/**
 * 意见反馈
 */
public class SetSuggestionActivity extends BaseActivity{
	
	private ImageButton mCommitBt;
	private ImageButton mBackBt;
	private EditText mContentEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_suggestion);
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mCommitBt = (ImageButton) findViewById(R.id.commit_btn);
		mBackBt = (ImageButton) findViewById(R.id.back_bt);
		mContentEt = (EditText) findViewById(R.id.edit_text);
	}

	@Override
	protected void setListeners() {
		mCommitBt.setOnClickListener(this);
		mBackBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commit_btn:
			break;
		// Only the commit and back buttons get this listener, so this branch handles the back
		// button and closes the screen.
		default:
			finish();
			break;
		}
	}
	
}
