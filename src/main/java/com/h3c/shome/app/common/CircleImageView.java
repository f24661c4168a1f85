/*
 * Draws its drawable cropped to a circle inside the padded content area, with an optional stroked
 * ring of borderWidth in borderColor around it. The constructor reads both values from the layout
 * attributes. onDraw computes the circle, asks getShaderBitmap for a bitmap of the current
 * drawable, and paints it through a scaled, centred shader. getShaderBitmap caches that bitmap
 * until the drawable object changes.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.h3c.shome.app.R;

/**
 * ImageView that shows its image cropped to a circle, with a ring of border_width in
 * border_color round it (the LED screen shows the light's colour on that ring).
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused for every draw; its STROKE style is set once in the constructor.
	 */
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();
	// 生成着色器所用的图片，图片变化时重新生成
	private Drawable shaderDrawable;
	/**
	 * Valid only for shaderDrawable; the two fields change together.
	 */
	private Bitmap shaderBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0 and 1 of the CircleImageView styleable are border_width and border_color.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		try {
			// A width of 0 means no ring is drawn.
			borderWidth = a.getDimensionPixelSize(0, 0);
			borderColor = a.getColor(1, Color.BLACK);
		} finally {
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		// An unchanged colour skips the redraw.
		if (this.borderColor == borderColor) {
			return;
		}
		this.borderColor = borderColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no room left after padding, nothing is drawn.
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float outer = Math.min(w, h) / 2f;
		// E.g. a content area of 100x80 with borderWidth 4 gives outer 40 and inner 36.
		float inner = outer - borderWidth;

		Bitmap bitmap = getShaderBitmap();
		if (bitmap != null && inner > 0) {
			// 图片居中裁剪到内圆
			float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			// Shifts the scaled bitmap so that its centre lands on (cx, cy).
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius outer - borderWidth/2 keeps the ring
			// between inner and outer, e.g. path 38 for a ring from 36 to 40.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * Bitmap of the current drawable, made again whenever the drawable changes; null without a
	 * drawable.
	 */
	private Bitmap getShaderBitmap() {
		Drawable drawable = getDrawable();
		// Compared by reference: only a different drawable object rebuilds the bitmap.
		if (drawable == shaderDrawable) {
			return shaderBitmap;
		}
		shaderDrawable = drawable;
		shaderBitmap = null;
		if (drawable instanceof BitmapDrawable) {
			shaderBitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable != null) {
			// Without an intrinsic size the view's size is used, and at least 1, so createBitmap
			// never gets a zero side.
			int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
			int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
			shaderBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(shaderBitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(c);
		}
		return shaderBitmap;
	}
}
