package com.h3c.shome.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that takes a drag from its children only when it is mainly vertical, so sideways
 * drags stay with the children and the pager around it. A child that handles its own drags (e.g.
 * SeekCircle) keeps them through requestDisallowInterceptTouchEvent.
 */
public class NotConflictScrollView extends ScrollView {

	private float downX;
	private float downY;
	private int touchSlop;

	public NotConflictScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// 横向滑动或移动距离太小时不拦截
			if (dy <= dx || dy < touchSlop) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
