package com.h3c.shome.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.h3c.shome.app.R;

/**
 * Round seek bar (the temperature dial). An arc of mMaxCircleAngle degrees, starting at the angle
 * set by setCurrPer (canvas degrees, clockwise from 3 o'clock), stands for progress 0 to max; the
 * user drags the thumb along it. The callers read the value as getProgress() + getMax(), so max
 * (attribute seek_circle max, default 16) is both the number of steps and the lowest value shown,
 * and setEnable(value) puts the thumb at value - max. The attribute progress gives the starting
 * progress.
 */
public class SeekCircle extends View {

	private static final int DEFAULT_MAX = 16;
	private static final int DEFAULT_SIZE_DP = 200;

	private float mMax = DEFAULT_MAX;
	private int mProgress = 0;
	// 圆弧扫过的最大角度
	private int mMaxCircleAngle = 360;
	// 圆弧的起始角度
	private double mStartAngle = -90;
	// 是否可拖动
	private boolean mEnable = true;

	private NotConflictScrollView nCSV;
	private OnSeekCircleChangeListener mListener;

	private Paint mTrackPaint;
	private Paint mProgressPaint;
	private Paint mThumbPaint;
	private RectF mArcRect = new RectF();
	private float mCenterX;
	private float mCenterY;
	private float mRadius;
	private float mThumbRadius;

	public SeekCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0 and 1 of the seek_circle styleable are max and progress.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.seek_circle);
		try {
			mMax = a.getInteger(0, DEFAULT_MAX);
			mProgress = a.getInteger(1, 0);
		} finally {
			a.recycle();
		}
		if (mMax <= 0) {
			mMax = DEFAULT_MAX;
		}
		mProgress = clamp(mProgress);
		init();
	}

	private void init() {
		mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint = new Paint(mTrackPaint);
		mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom());
		mThumbRadius = size / 16;
		mRadius = size / 2 - mThumbRadius;
		mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		mCenterY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		mArcRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
		mTrackPaint.setStrokeWidth(mThumbRadius);
		mProgressPaint.setStrokeWidth(mThumbRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRadius <= 0) {
			return;
		}
		mTrackPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mProgressPaint.setColor(mEnable ? Color.rgb(0xff, 0x8a, 0x00) : Color.rgb(0xaa, 0xaa, 0xaa));
		mThumbPaint.setColor(mEnable ? Color.WHITE : Color.rgb(0xee, 0xee, 0xee));
		float sweep = getProgressAngle();
		canvas.drawArc(mArcRect, (float) mStartAngle, mMaxCircleAngle, false, mTrackPaint);
		canvas.drawArc(mArcRect, (float) mStartAngle, sweep, false, mProgressPaint);
		double rad = Math.toRadians(mStartAngle + sweep);
		float x = (float) (mCenterX + mRadius * Math.cos(rad));
		float y = (float) (mCenterY + mRadius * Math.sin(rad));
		canvas.drawCircle(x, y, mThumbRadius, mThumbPaint);
		canvas.drawCircle(x, y, mThumbRadius, mProgressPaint);
	}

	/** Angle of the progress part of the arc. */
	private float getProgressAngle() {
		return mProgress * mMaxCircleAngle / mMax;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable || !isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 圆心附近的触摸不处理，留给外层滚动
			if (Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY) < mRadius / 2) {
				return false;
			}
			disallowParentIntercept(true);
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event.getX(), event.getY(), true);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX(), event.getY(), false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			disallowParentIntercept(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Keeps the scroll view (the one given by setnCSV, else the parent) from taking the drag.
	 */
	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = nCSV != null ? nCSV : getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * Moves the thumb to the point of the arc nearest the touch. A touch in the gap of the arc
	 * goes to the nearer end. While dragging, a jump of more than half the arc (across the gap
	 * from one end to the other) is ignored.
	 */
	private void trackTouch(float x, float y, boolean isDown) {
		double angle = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
		double rel = ((angle - mStartAngle) % 360 + 360) % 360;
		if (rel > mMaxCircleAngle) {
			rel = (rel - mMaxCircleAngle < 360 - rel) ? mMaxCircleAngle : 0;
		}
		int progress = clamp((int) Math.round(rel * mMax / mMaxCircleAngle));
		if (!isDown && Math.abs(progress - mProgress) > mMax / 2) {
			return;
		}
		if (progress != mProgress) {
			mProgress = progress;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChanged(this, mProgress, true);
			}
		}
	}

	private int clamp(int progress) {
		if (progress < 0) {
			return 0;
		}
		if (progress > mMax) {
			return (int) mMax;
		}
		return progress;
	}

	/** Sets the angle that the whole arc spans. */
	public void setmMaxCircleAngle(int maxCircleAngle) {
		this.mMaxCircleAngle = maxCircleAngle;
		invalidate();
	}

	/** Sets where the arc starts, in canvas degrees (e.g. -225: down on the left). */
	public void setCurrPer(double startAngle) {
		this.mStartAngle = startAngle;
		invalidate();
	}

	/** The scroll view that must not scroll while the thumb is dragged. */
	public void setnCSV(NotConflictScrollView nCSV) {
		this.nCSV = nCSV;
	}

	public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * Lets the user drag the dial again and puts the thumb at the given value (progress value -
	 * max).
	 */
	public void setEnable(int value) {
		mEnable = true;
		mProgress = clamp(value - (int) mMax);
		invalidate();
	}

	/** Greys the dial out and ignores touches until setEnable. */
	public void setDisable() {
		mEnable = false;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public float getMax() {
		return mMax;
	}

	/**
	 * Told of the dial's changes: each progress step of a drag, and its start and end.
	 */
	public interface OnSeekCircleChangeListener {

		void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekCircle seekCircle);

		void onStopTrackingTouch(SeekCircle seekCircle);
	}
}
