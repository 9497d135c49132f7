/*
 * Click handler that reopens the player screen for the current content: with no track flagged in
 * Session it shows a toast, otherwise a play type of 1 opens LiveDetailsActivity and any other
 * MusicPlayerActivity, both started with action 7.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.live.LiveDetailsActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;

public class PlayToMusicLinstener implements View.OnClickListener
{
	private Context mContext;
	private Session mSession;

	public PlayToMusicLinstener(Context c)
	{
		mContext = c;
		mSession = Session.getInstence(mContext);
	}
	
	@Override
	public void onClick(View v)
	{
		if(mSession.getmMusicFlag() == 0)
			Toast.makeText(mContext, "您还没有点播收听内容！", Toast.LENGTH_LONG).show();
		else
		{
			Intent intent = new Intent();
			if(mSession.getmPlayType() == 1)
				intent.setClass(mContext, LiveDetailsActivity.class);
			else
				intent.setClass(mContext, MusicPlayerActivity.class);
			intent.setAction("7");
			mContext.startActivity(intent);
		}
	}
}
