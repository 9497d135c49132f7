package com.selvezo.weishifm.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.selvezo.weishifm.R;

/**
 * 横向翻页的焦点图：每页是 adapter 的一个视图，可左右滑动，也可定时自动翻页（最后一页之后回到第一页）。
 * 只保留当前页左右各 sideBuffer 页的视图。
 */
public class ViewFlow extends ViewGroup {

	/** setUseFor 的值：焦点图放在可纵向滚动的父视图中，横向拖动时不让父视图截获触摸 */
	public static final int USE_FOR_BANNER = 1;

	public interface ViewSwitchListener {
		/** position 为当前显示页在 adapter 中的位置 */
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	// adapter 位置 -> 已加载的页
	private final SparseArray<View> mPages = new SparseArray<View>();
	private int mCurrent;
	private int mSideBuffer = 3;
	private int mUseFor;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mSwitchListener;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 1) {
				snapToPage((mCurrent + 1) % mAdapter.getCount());
			}
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
		a.recycle();
		mScroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
	}

	public void setUseFor(int useFor) {
		mUseFor = useFor;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
	}

	/** 自动翻页的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** 当前页左右各保留的页数 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mSwitchListener = listener;
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		removeAllViews();
		mPages.clear();
		mScroller.forceFinished(true);
		mCurrent = Math.max(0, Math.min(initialPosition, adapter.getCount() - 1));
		fillPages();
		scrollTo(mCurrent * getWidth(), 0);
		notifySwitched();
	}

	/** 开始自动翻页，离开窗口时停止，回到窗口时继续 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		restartTimer();
	}

	private void restartTimer() {
		removeCallbacks(mAutoFlowRunnable);
		if (mAutoFlow) {
			postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoFlowRunnable);
		super.onDetachedFromWindow();
	}

	/** 加载当前页左右 sideBuffer 范围内的页，移除范围外的页 */
	private void fillPages() {
		int from = Math.max(0, mCurrent - mSideBuffer);
		int to = Math.min(mAdapter.getCount() - 1, mCurrent + mSideBuffer);
		for (int i = mPages.size() - 1; i >= 0; i--) {
			int position = mPages.keyAt(i);
			if (position < from || position > to) {
				removeView(mPages.valueAt(i));
				mPages.removeAt(i);
			}
		}
		for (int position = from; position <= to; position++) {
			if (mPages.get(position) == null) {
				View page = mAdapter.getView(position, null, this);
				mPages.put(position, page);
				addView(page);
			}
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, mAdapter.getCount() - 1));
		boolean changed = page != mCurrent;
		mCurrent = page;
		if (changed) {
			fillPages();
		}
		int dx = page * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 800));
		invalidate();
		if (changed) {
			notifySwitched();
		}
	}

	private void notifySwitched() {
		int count = mAdapter.getCount();
		if (count == 0) {
			return;
		}
		if (mIndicator != null) {
			mIndicator.setPages(count, mCurrent);
		}
		if (mSwitchListener != null) {
			mSwitchListener.onSwitched(mPages.get(mCurrent), mCurrent);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mPages.size(); i++) {
			int left = mPages.keyAt(i) * width;
			mPages.valueAt(i).layout(left, 0, left + width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.forceFinished(true);
		scrollTo(mCurrent * w, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int action = ev.getActionMasked();
		// 手指按下时暂停自动翻页，抬起后重新计时
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mAutoFlowRunnable);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			restartTimer();
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// 正在翻页时按下，接着拖动
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接收按下事件时从这里开始
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDragIfNeeded(ev)) {
				int max = (mAdapter.getCount() - 1) * getWidth();
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > mMinFlingVelocity) {
					snapToPage(mCurrent - 1);
				} else if (velocity < -mMinFlingVelocity) {
					snapToPage(mCurrent + 1);
				} else {
					snapToNearest();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snapToNearest();
			}
			break;
		}
		return true;
	}

	private boolean startDragIfNeeded(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mLastX = ev.getX();
			if (mUseFor == USE_FOR_BANNER && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	private void snapToNearest() {
		int width = getWidth();
		snapToPage(width == 0 ? mCurrent : (getScrollX() + width / 2) / width);
	}
}
