/*
 * About screen with a back button, a now-playing shortcut, and entries that open the brief page,
 * open the feedback screen or run an update check. The feedback agent is created and synced in
 * onCreate and reused by the suggestion entry, and onResume sets the play button's look from the
 * shared music flag.
 */
package com.selvezo.weishifm.view.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetAboutUsActivity extends BaseActivity {
	
	private Context mContext;
	private ImageButton mBackBt;
	private ImageButton mPlayBt;
	private TextView mSuggestionTv;
	private TextView mUpdateTv;
	private TextView mBriefTv;
	/**
	 * Created in onCreate, before any click can use it to open the feedback screen.
	 */
	private  FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_aboutus);
		mContext=this;
		agent = new FeedbackAgent(SetAboutUsActivity.this);
		// Synced each time the screen is created, not only when feedback is chosen.
		agent.sync();
		findViews();
		setListeners();
	}
	protected void findViews() {
		mBackBt=(ImageButton) findViewById(R.id.back_bt);
		mPlayBt=(ImageButton)  findViewById(R.id.playing_bt);
		mSuggestionTv=(TextView) findViewById(R.id.set_aboutus_suggestion_bt);
		mUpdateTv=(TextView) findViewById(R.id.set_aboutus_update_bt);
		mBriefTv=(TextView) findViewById(R.id.set_aboutus_brief_bt);
		
	}
	protected void setListeners() {
		mBackBt.setOnClickListener(this);	
		// The play shortcut gets its own listener; the other views route through onClick.
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mSuggestionTv.setOnClickListener(this);
		mUpdateTv.setOnClickListener(this);
		mBriefTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_bt:
			finish();
			break;
		case R.id.set_aboutus_brief_bt:
			// The brief entry opens SetBriefActivity on top, and its back button returns here.
			Intent mIntent=new Intent(this, SetBriefActivity.class);
			startActivity(mIntent);
			break;
		case R.id.set_aboutus_suggestion_bt:
			agent.startFeedbackActivity();
			break;
		case R.id.set_aboutus_update_bt:
			Log.e("Updata:", "====>start");
			// The listener is set statically on UmengUpdateAgent and replaces any earlier one.
			// Only state 0 shows the update dialog and state 1 the "already latest" toast. A check
			// that did not succeed shows the network message.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			    @Override
						public void onUpdateReturned(int state,
								UpdateResponse info) {
			    	if (state == 0) {
			    		Log.e("Updata:", "====>start"+state);
			            UmengUpdateAgent.showUpdateDialog(mContext, info);
			            
			    	} else if (state == 1)
			    	{
			    		Toast.makeText(mContext, "您已经是最新版本了！", Toast.LENGTH_LONG).show();
			    	} else
			    	{
			    		Toast.makeText(mContext, getResources().getString(R.string.RETRY), Toast.LENGTH_LONG).show();
			    	}
			    }
			});
			// Called after the listener is registered, so the result of this check reaches it.
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Flag value 2 shows the highlighted play icon and any other value shows the normal one;
		// doing this in onResume updates the icon when returning from another screen.
		if(Session.getInstence().getmMusicFlag()==2 ){//正在欣赏
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		}
		else{
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}
}
