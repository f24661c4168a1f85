package com.h3c.shome.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Home page layout that stacks its children from top to bottom. The first child is the content
 * area (the colour blocks); once contentViewWidth and contentViewHeight are set, it takes exactly
 * that size, so the home page can open or close the block area and lay it out again.
 */
public class VertSliddingLayout extends ViewGroup {

	/** Size of the content area (first child); 0 leaves it to the child's layout params. */
	public int contentViewWidth;
	public int contentViewHeight;

	public VertSliddingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (i == 0 && contentViewWidth > 0 && contentViewHeight > 0) {
				child.measure(MeasureSpec.makeMeasureSpec(contentViewWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(contentViewHeight, MeasureSpec.EXACTLY));
			} else {
				measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			total += child.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(total, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 内容区按设置的尺寸重新排列
			if (i == 0 && contentViewWidth > 0 && contentViewHeight > 0) {
				w = contentViewWidth;
				h = contentViewHeight;
			}
			child.layout(0, top, w, top + h);
			top += h;
		}
	}
}
