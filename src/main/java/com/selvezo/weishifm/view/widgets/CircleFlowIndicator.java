package com.selvezo.weishifm.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvezo.weishifm.R;

/**
 * ViewFlow 的页码指示：每页一个圆点，当前页高亮。页数和当前页由 ViewFlow 通过 setPages 告知。
 */
public class CircleFlowIndicator extends View {

	// inactiveType / activeType 的取值
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mActiveRadius;
	// 相邻圆心的距离
	private final float mSeparation;
	private final boolean mCentered;
	// 翻页后多少毫秒淡出，0 为不淡出
	private final int mFadeOut;
	private int mCount;
	private int mCurrent;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		initPaint(mActivePaint, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL), density);
		initPaint(mInactivePaint, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_FILL), density);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 3 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * Math.max(mRadius, mActiveRadius) + 6 * density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private static void initPaint(Paint paint, int color, int type, float density) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(density);
	}

	/** 设置页数和当前页 */
	public void setPages(int count, int current) {
		boolean resize = count != mCount;
		mCount = count;
		mCurrent = current;
		if (resize) {
			requestLayout();
		}
		invalidate();
		if (mFadeOut > 0) {
			animate().cancel();
			setAlpha(1f);
			animate().alpha(0f).setStartDelay(mFadeOut).setDuration(500);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = Math.max(mRadius, mActiveRadius);
		int width = getPaddingLeft() + getPaddingRight()
				+ (mCount > 0 ? (int) Math.ceil((mCount - 1) * mSeparation + 2 * r) : 0);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * r);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + r;
		if (mCentered) {
			float space = getWidth() - getPaddingLeft() - getPaddingRight();
			left += (space - (mCount - 1) * mSeparation - 2 * r) / 2;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			float cx = left + i * mSeparation;
			if (i == mCurrent) {
				canvas.drawCircle(cx, cy, mActiveRadius, mActivePaint);
			} else {
				canvas.drawCircle(cx, cy, mRadius, mInactivePaint);
			}
		}
	}
}
