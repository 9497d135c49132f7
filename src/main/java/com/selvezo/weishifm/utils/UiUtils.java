/*
 * Keeps a static list of the app's live activities and offers helpers to finish them all and end
 * the process, to ask the user before doing so, and to clear the app's notifications. Activities
 * add themselves through createActivity and remove themselves through destroyActivity.
 * finishAllALiveAcitity walks the list, finishes each activity, drops the list and kills the
 * process.
 */
package com.selvezo.weishifm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiUtils {

	/**
	 * 活着的界面
	 */
	private static List<Activity> mALiveActivity = null;

	/**
	 * 对话框接口
	 * 
	 */
	public interface UserClicker {
		void confirm(boolean ok);

		void confirm(int delete);
	}

	/**
	 * 保存新创建的窗口
	 * 
	 * @param activity
	 */
	public static void createActivity(Activity activity) {
		// The list is created lazily, so it is null until the first activity registers and again
		// after finishAllALiveAcitity has run.
		if (mALiveActivity == null) {
			mALiveActivity = new ArrayList<Activity>(5);
		}

		// 如果mALiveActivity中不含有activity，则添加进mALiveActivity中
		if (!mALiveActivity.contains(activity)) {
			mALiveActivity.add(activity);
		}

	}

	/**
	 * 删除关闭的窗口
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean destroyActivity(Activity activity) {
		if (mALiveActivity == null) {
			return false;
		} else {
			// Returns true only when the activity was in the list.
			return mALiveActivity.remove(activity);
		}
	}

	/**
	 * 当前活着的窗口数量
	 */
	public static int getActivityCount() {
		return (mALiveActivity == null) ? 0 : mALiveActivity.size();
	}

	/**
	 * 关闭所有活着的窗口
	 */
	public static void finishAllALiveAcitity() {
		if ((mALiveActivity == null) || (mALiveActivity.size() < 1))
			return;

		Iterator<Activity> it = mALiveActivity.iterator();
		while (it.hasNext())
			it.next().finish();

		// The list is dropped before the process is killed, so getActivityCount reports 0 from
		// here on.
		mALiveActivity = null;
		// 关闭所有的线程
		// 关闭虚拟机
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	/**
	 * 对话框关闭所有界面
	 * 
	 * @param activity
	 */
	public static void openExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("退出").setMessage("确定要退出微视FM？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The analytics call comes before finishAllALiveAcitity so that it runs
						// before the process is killed.
						MobclickAgent.onKillProcess(activity);// 统计
						UiUtils.finishAllALiveAcitity();
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * 清除通知栏
	 * 
	 * @param acticity
	 *            window
	 */
	public static  void clearNotifications (Activity acticity){
		
		NotificationManager notificationManager = null;
		
		// cancelAll removes every notification this app has posted, not just one of them.
		notificationManager = (NotificationManager) acticity.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancelAll();
	}
}
