package com.selvezo.weishifm.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.R;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。
 * 在顶部下拉超过头部高度后松开即刷新；在底部上拉超过一定距离后松开或点击底部即加载更多。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 手指移动距离与头部/底部拉出距离之比
	private static final float PULL_RATIO = 2f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	// 头部中高度可变的一层，高度即头部露出的高度
	private final View mHeaderContainer;
	private final View mHeaderContent;
	private final View mHeaderArrow;
	private final View mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	// 头部内容的高度，拉过它松手即刷新
	private final int mHeaderHeight;
	private boolean mRefreshEnable = true;
	private boolean mRefreshing;

	private final View mFooterContent;
	private final View mFooterProgress;
	private final TextView mFooterHint;
	// 底部拉出超过这个距离松手即加载
	private final int mLoadMoreDelta;
	private boolean mLoadEnable = true;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 下拉和上拉由头部和底部表现，不要系统的越界效果
		setOverScrollMode(OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
		mHeaderContainer = (View) mHeaderContent.getParent();
		mHeaderArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mLoadMoreDelta = (int) (50 * getResources().getDisplayMetrics().density);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		if (!enable) {
			mLoading = false;
			setFooterLoading(false);
		}
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 刷新结束，头部回到初始状态 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
			updateHeaderState();
		}
	}

	/** 加载结束，底部回到初始状态 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterLoading(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderContainer.getLayoutParams().height = Math.max(0, height);
		mHeaderContainer.requestLayout();
	}

	/** 按头部露出的高度显示 下拉刷新 / 松开刷新数据 / 正在加载 */
	private void updateHeaderState() {
		if (mRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderArrow.setVisibility(INVISIBLE);
			mHeaderProgress.setVisibility(VISIBLE);
			return;
		}
		boolean ready = getHeaderHeight() > mHeaderHeight;
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(INVISIBLE);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
		if (!mLoading) {
			mFooterHint.setText(lp.bottomMargin > mLoadMoreDelta ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? VISIBLE : INVISIBLE);
		mFooterHint.setVisibility(loading ? INVISIBLE : VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		mRefreshing = true;
		updateHeaderState();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 列表的子项接收了按下事件时这里收不到 ACTION_DOWN，从第一个 MOVE 开始记
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				// 在顶部：拉出或收回头部
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				if (!mRefreshing) {
					updateHeaderState();
				}
				setSelection(0);
			} else if (mLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || dy < 0)) {
				// 在底部：拉出或收回底部
				setFooterMargin(getFooterMargin() - (int) (dy / PULL_RATIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				if (mRefreshEnable && !mRefreshing && getHeaderHeight() > mHeaderHeight
						&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				}
				// 刷新中保留整个头部，否则收起
				setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			}
			if (getFooterMargin() > 0) {
				if (getFooterMargin() > mLoadMoreDelta && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
