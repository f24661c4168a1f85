package com.h3c.shome.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.h3c.shome.app.R;

/**
 * Colour picker of the LED light: a colour wheel (hue round it, white towards the middle) of
 * radius circle_radius with a disc of radius center_radius in the middle that shows the picked
 * colour (center_color at first), and above it, expend further out, a quarter arc for the
 * brightness with a thumb of radius thumb_circle_radius. padding is kept free round it all.
 * Brightness is held as an angle of 0 to 90 degrees along the arc, from left (dark) to right.
 */
public class ColorPickView extends View {

	/** Start of the brightness arc (canvas degrees, upper left) and its span. */
	private static final float ARC_START = 225f;
	private static final float ARC_SWEEP = 90f;

	private static final int MODE_NONE = 0;
	private static final int MODE_COLOR = 1;
	private static final int MODE_DIMMER = 2;

	private float circleRadius;
	private float centerRadius;
	private int centerColor;
	private float thumbRadius;
	private float expend;
	private float padding;

	// 颜色盘图片，第一次绘制时生成
	private Bitmap wheelBitmap;
	private Paint bitmapPaint;
	private Paint centerPaint;
	private Paint thumbPaint;
	private Paint arcPaint;
	private RectF arcRect = new RectF();

	// 当前选中的颜色及其在色盘上的位置(相对圆心)
	private int curColor;
	private boolean hasColorPoint = false;
	private float colorPointX;
	private float colorPointY;
	// 亮度对应的角度 0-90
	private double dimmerDegree = 90;
	private int touchMode = MODE_NONE;

	private OnColorChangedListener listener;

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Indexes 0 to 5 of the color_picker styleable: circle_radius, center_radius,
		// center_color, thumb_circle_radius, expend, padding.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_picker);
		try {
			circleRadius = a.getDimension(0, 100 * density);
			centerRadius = a.getDimension(1, 25 * density);
			centerColor = a.getColor(2, Color.WHITE);
			thumbRadius = a.getDimension(3, 10 * density);
			expend = a.getDimension(4, 20 * density);
			padding = a.getDimension(5, 5 * density);
		} finally {
			a.recycle();
		}
		init();
	}

	private void init() {
		curColor = centerColor;
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStyle(Paint.Style.FILL);
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setStrokeWidth(Math.max(2, thumbRadius / 4));
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(Math.max(2, thumbRadius / 2));
	}

	/** Radius of the brightness arc. */
	private float arcRadius() {
		return circleRadius + expend;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) Math.ceil(2 * (arcRadius() + thumbRadius + padding));
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	/** Draws the colour wheel once into a bitmap of 2 x circleRadius. */
	private Bitmap createWheel() {
		int size = Math.max(1, (int) (circleRadius * 2));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float c = size / 2f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 色相随角度变化(画布角度0为红色，顺时针)
		paint.setShader(new SweepGradient(c, c, new int[] { Color.RED, Color.YELLOW, Color.GREEN,
				Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null));
		canvas.drawCircle(c, c, c, paint);
		// 越靠近圆心越白
		paint.setShader(new RadialGradient(c, c, c, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawCircle(c, c, c, paint);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int alpha = isEnabled() ? 255 : 90;
		if (wheelBitmap == null) {
			wheelBitmap = createWheel();
		}
		bitmapPaint.setAlpha(alpha);
		canvas.drawBitmap(wheelBitmap, cx - wheelBitmap.getWidth() / 2f, cy - wheelBitmap.getHeight() / 2f,
				bitmapPaint);

		// 中心圆显示当前颜色
		centerPaint.setColor(curColor);
		centerPaint.setAlpha(alpha);
		canvas.drawCircle(cx, cy, centerRadius, centerPaint);

		if (hasColorPoint) {
			thumbPaint.setColor(Color.WHITE);
			thumbPaint.setAlpha(alpha);
			canvas.drawCircle(cx + colorPointX, cy + colorPointY, thumbRadius, thumbPaint);
		}

		// 亮度圆弧及滑块
		float r = arcRadius();
		arcRect.set(cx - r, cy - r, cx + r, cy + r);
		arcPaint.setColor(Color.LTGRAY);
		arcPaint.setAlpha(alpha);
		canvas.drawArc(arcRect, ARC_START, ARC_SWEEP, false, arcPaint);
		arcPaint.setColor(Color.rgb(0xff, 0xc1, 0x07));
		arcPaint.setAlpha(alpha);
		canvas.drawArc(arcRect, ARC_START, (float) dimmerDegree, false, arcPaint);
		double rad = Math.toRadians(ARC_START + dimmerDegree);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setAlpha(alpha);
		canvas.drawCircle((float) (cx + r * Math.cos(rad)), (float) (cy + r * Math.sin(rad)), thumbRadius,
				centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double dist = Math.hypot(dx, dy);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (dist <= circleRadius) {
				touchMode = MODE_COLOR;
			} else if (Math.abs(dist - arcRadius()) <= thumbRadius * 2 && angleToDimmer(dx, dy) != null) {
				touchMode = MODE_DIMMER;
			} else {
				touchMode = MODE_NONE;
				return false;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveTo(dx, dy, dist, false);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(dx, dy, dist, false);
			break;
		case MotionEvent.ACTION_UP:
			moveTo(dx, dy, dist, true);
			touchMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			// 视为在色盘外松开
			if (touchMode == MODE_COLOR && listener != null) {
				listener.onColorChange(curColor, false, true);
			} else if (touchMode == MODE_DIMMER && listener != null) {
				listener.onDimmerChange(dimmerPercent(), true);
			}
			touchMode = MODE_NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Follows the finger in the current mode. In colour mode a point outside the wheel picks
	 * nothing; releasing there reports the last colour with outKeyup set.
	 */
	private void moveTo(float dx, float dy, double dist, boolean isUp) {
		if (touchMode == MODE_COLOR) {
			if (dist <= circleRadius) {
				curColor = colorAt(dx, dy, dist);
				hasColorPoint = true;
				colorPointX = dx;
				colorPointY = dy;
				invalidate();
				if (listener != null) {
					listener.onColorChange(curColor, isUp, false);
				}
			} else if (isUp && listener != null) {
				listener.onColorChange(curColor, false, true);
			}
		} else if (touchMode == MODE_DIMMER) {
			Double degree = angleToDimmer(dx, dy);
			if (degree == null) {
				// 超出圆弧范围时停在较近的一端
				degree = dimmerDegree < ARC_SWEEP / 2 ? 0d : (double) ARC_SWEEP;
			}
			dimmerDegree = degree;
			invalidate();
			if (listener != null) {
				listener.onDimmerChange(dimmerPercent(), isUp);
			}
		}
	}

	/**
	 * Position on the brightness arc (0 to 90) of the given point, allowing 10 degrees beyond each
	 * end; null when the point is not beside the arc.
	 */
	private Double angleToDimmer(float dx, float dy) {
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		double rel = ((angle - ARC_START) % 360 + 360) % 360;
		if (rel <= ARC_SWEEP) {
			return rel;
		}
		if (rel <= ARC_SWEEP + 10) {
			return (double) ARC_SWEEP;
		}
		if (rel >= 350) {
			return 0d;
		}
		return null;
	}

	/** Colour of the wheel at a point: hue by angle, saturation by distance from the middle. */
	private int colorAt(float dx, float dy, double dist) {
		float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		float sat = (float) Math.min(1, dist / circleRadius);
		return Color.HSVToColor(new float[] { hue, sat, 1f });
	}

	/** Brightness in percent (0 to 100). */
	private double dimmerPercent() {
		return dimmerDegree * 100 / ARC_SWEEP;
	}

	/**
	 * Puts the brightness thumb at the given angle (0 to 90) of the arc.
	 */
	public void setDegreeFromDimmer(double degree) {
		dimmerDegree = Math.max(0, Math.min(ARC_SWEEP, degree));
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Frees the wheel bitmap; it is drawn again if the view is drawn later.
	 */
	public void recycleBitMap() {
		if (wheelBitmap != null && !wheelBitmap.isRecycled()) {
			wheelBitmap.recycle();
		}
		wheelBitmap = null;
	}

	/**
	 * Told of the picked colour and brightness.
	 */
	public interface OnColorChangedListener {

		/**
		 * @param color    the colour under the finger (the last one picked when outKeyup)
		 * @param iskeyup  the finger was lifted on the wheel: the colour is final
		 * @param outKeyup the finger was lifted off the wheel: no new colour was chosen
		 */
		void onColorChange(int color, boolean iskeyup, boolean outKeyup);

		/**
		 * @param degree  the brightness in percent (0 to 100)
		 * @param iskeyup the finger was lifted: the brightness is final
		 */
		void onDimmerChange(double degree, boolean iskeyup);
	}
}
