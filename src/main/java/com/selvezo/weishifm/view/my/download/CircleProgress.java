package com.selvezo.weishifm.view.my.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selvezo.weishifm.R;

/**
 * 下载进度圈：在背景图上从12点方向顺时针画出进度弧（fill 为 true 时画扇形）。
 */
public class CircleProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mMax;
	private final boolean mFill;
	// 圆弧与控件边缘的间距
	private final float mInterval;
	private int mProgress;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMax = Math.max(1, a.getInt(R.styleable.CircleProgressBar_max, 100));
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		mPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 3 * density));
		mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xff57abf5));
		mInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
		a.recycle();
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/** 设置进度，0 到 max（默认 100） */
	public void setMainProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setPaintColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = mInterval + (mFill ? 0 : mPaint.getStrokeWidth() / 2);
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mFill, mPaint);
	}
}
