package com.h3c.shome.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Curtain area: a layout whose content (the curtain) slides smoothly by a Scroller. Scrolling
 * down by y moves the curtain up by y pixels, so 0 shows it closed and the view's height shows it
 * fully open.
 */
public class CustomView extends LinearLayout {

	private Scroller mScroller;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * Slides the content to the given scroll offset, starting from where the last slide ends.
	 */
	public void smoothScrollTo(int fx, int fy) {
		int dx = fx - mScroller.getFinalX();
		int dy = fy - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}

	/**
	 * Slides the content by the given amounts from where the last slide ends.
	 */
	public void smoothScrollBy(int dx, int dy) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public Scroller getmScroller() {
		return mScroller;
	}
}
