package com.h3c.shome.app.common;

import android.widget.ImageView;

import com.h3c.shome.app.R;

/**
 * One of the nine points of the gesture pad. It covers the middle of one cell (its hit box for
 * Drawl), knows the centre that lines are drawn to, and shows its state on its image.
 */
public class Point {

	// 点的范围(所在格子的中部)
	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	// 格子的中心
	private int centerX;
	private int centerY;
	// 显示该点的图片
	private ImageView image;
	// 是否已连入图案
	private boolean highLighted;
	// 点的编号(1-9)，图案就是这些编号连成的字符串
	private int num;

	public Point(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		this.image = image;
		this.num = num;
		setHighLighted(false);
	}

	/**
	 * Marks the point as part of the pattern (or not) and switches its image.
	 */
	public void setHighLighted(boolean highLighted) {
		this.highLighted = highLighted;
		if (image != null) {
			image.setBackgroundResource(highLighted ? R.drawable.gesture_node_highlighted
					: R.drawable.gesture_node_normal);
		}
	}

	public boolean isHighLighted() {
		return highLighted;
	}

	public int getLeftX() {
		return leftX;
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getNum() {
		return num;
	}
}
