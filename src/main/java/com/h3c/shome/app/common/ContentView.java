package com.h3c.shome.app.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock pad: a square of 3 x 3 cells, each showing one Point, with a Drawl of the same
 * size beneath it that takes the touches and draws the lines. The square is as wide as the
 * screen's shorter side.
 */
public class ContentView extends ViewGroup {

	// 九个点
	private List<Point> list;
	// 画线及校验手势的view
	private Drawl drawl;
	// 整个九宫格的边长
	private int width;
	// 每个格子的边长
	private int blockWidth;

	/**
	 * @param passWord  the pattern to check against; in setting mode null means a new one is drawn
	 * @param isSetting true when a pattern is being set, false when one is checked
	 * @param callBack  told of a new pattern or of the check's outcome
	 */
	public ContentView(Context context, String passWord, boolean isSetting,
			Drawl.GestureCallBack callBack) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = Math.min(dm.widthPixels, dm.heightPixels);
		blockWidth = width / 3;
		list = new ArrayList<Point>();
		addChild();
		drawl = new Drawl(context, list, passWord, callBack, width, isSetting);
	}

	/**
	 * Adds the nine point images, numbered 1 to 9 row by row. A point's image and hit box are the
	 * middle half of its cell, so the midpoint between two neighbours' centres hits no point and
	 * Drawl adds a point between two others only when it lies midway.
	 */
	private void addChild() {
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(getContext());
			addView(image);
			int row = i / 3;
			int col = i % 3;
			int leftX = col * blockWidth;
			int topY = row * blockWidth;
			int margin = blockWidth / 4;
			list.add(new Point(leftX + margin, leftX + blockWidth - margin, topY + margin,
					topY + blockWidth - margin, image, i + 1));
		}
	}

	/**
	 * Puts the Drawl and then this pad on the given parent, both width x width, so the pad's
	 * images lie over the lines and the touches pass through to the Drawl.
	 */
	public void setParentView(ViewGroup parent) {
		LayoutParams lp = new LayoutParams(width, width);
		drawl.setLayoutParams(lp);
		setLayoutParams(new LayoutParams(width, width));
		parent.addView(drawl);
		parent.addView(this);
	}

	/**
	 * Clears the drawn pattern and the points' highlights.
	 */
	public void resetDrawl() {
		drawl.reset();
		drawl.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int spec = MeasureSpec.makeMeasureSpec(blockWidth / 2, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each image covers its point's hit box.
		for (int i = 0; i < getChildCount() && i < list.size(); i++) {
			Point point = list.get(i);
			getChildAt(i).layout(point.getLeftX(), point.getTopY(), point.getRightX(),
					point.getBottomY());
		}
	}
}
