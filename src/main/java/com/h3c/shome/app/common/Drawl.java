/*
 * Draws a gesture pattern over a set of Point cells and builds a string from the numbers of the
 * cells touched. Each touch is hit-tested against the cells. Committed segments go into lineList
 * and are drawn onto an offscreen bitmap, width by width, which onDraw copies to the screen. When
 * the finger lifts, the string is compared with passWord or reported as a new gesture through
 * GestureCallBack.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Drawl extends View {

	// 绘制图案时用到的bitmap对象
	private Bitmap bitmap;
	// 用来绘制线条的画笔
	private Paint paint;
	private Canvas canvas;
	private int mov_x, mov_y;

	/**
	 * Cells to hit-test, in search order. Their highlight flags mark the cells already used in the
	 * current pattern.
	 */
	private List<Point> list;
	/**
	 * Committed segments. They are redrawn after each clear, so only the live line to the finger
	 * changes between moves.
	 */
	private List<Pair<Point, Point>> lineList;
	private String passWord;
	private StringBuilder passWordSb;
	private GestureCallBack callBack;
	//是否是设置密码
	private boolean isSetting = false;
	private Point currentPoint;

	
	public Drawl(Context context, List<Point> list, String passWord, GestureCallBack callBack, int width,boolean isSetting) {
		super(context);
		paint = new Paint(Paint.DITHER_FLAG);
		bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(24);
		paint.setColor(Color.rgb(1, 255, 11));
		paint.setAntiAlias(true);
		paint.setAlpha(0x77);
		this.list = list;
		lineList = new ArrayList<Pair<Point, Point>>();
		this.callBack = callBack;
		passWordSb = new StringBuilder();
		this.passWord = passWord;
		this.isSetting = isSetting;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// 当触屏开始时记录手指所在位置点的x,y轴坐标
		case MotionEvent.ACTION_DOWN:
			mov_x = (int) event.getX();
			mov_y = (int) event.getY();
			// A press outside every cell leaves currentPoint null. The first cell reached while
			// moving then starts the pattern.
			currentPoint = getPointAt(mov_x, mov_y);
			if (currentPoint != null) {
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());
			}
			
			invalidate();
			break;

		// 当有移动事件时记录手指所在位置点的x,y轴坐标，并对两个坐标点进行连线
		case MotionEvent.ACTION_MOVE:

			clearScreenAndDrawList();
			Point pointAt = getPointAt((int) event.getX(), (int) event.getY());
			if (currentPoint == null && pointAt == null) {
				break;
			}
			if (currentPoint == null) {
				currentPoint = pointAt;
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());
			}
			// Only a different, unused cell ends a segment. Otherwise a line follows the finger
			// from the last cell.
			if (pointAt != null && !currentPoint.equals(pointAt) && !pointAt.isHighLighted()) {
				canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(), pointAt.getCenterX(), pointAt.getCenterY(), paint);
				// Checks the cell under the segment's midpoint, so a skipped-over cell joins the
				// pattern. Example: centres at (100,100) and (300,100) give (200,100); a cell
				// covering that point is highlighted and its number goes between the other two.
				Point pHalf = getPointAt((currentPoint.getCenterX() + pointAt.getCenterX())/2, (currentPoint.getCenterY() + pointAt.getCenterY())/2);
				if (pHalf != null) {
					pHalf.setHighLighted(true);
					Pair<Point, Point> pair = new Pair<Point, Point>(currentPoint, pHalf);
					lineList.add(pair);
					currentPoint = pHalf;
					passWordSb.append(currentPoint.getNum());
				}
				Pair<Point, Point> pair = new Pair<Point, Point>(currentPoint, pointAt);
				lineList.add(pair);
				pointAt.setHighLighted(true);
				currentPoint = pointAt;
				passWordSb.append(currentPoint.getNum());
			} else {
				canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(), event.getX(), event.getY(), paint);
			}

			// 更新绘制
			invalidate();

			break;

		// 当离开屏幕时校验或设置手势密码
		case MotionEvent.ACTION_UP:
			
			// In setting mode, a non-null passWord is the gesture to confirm, and a match clears
			// it. With no passWord, the drawn string goes to setGesture. Digits and highlights are
			// kept in this mode; reset clears them.
			if (isSetting) {
				if (passWord != null) {
					if (passWord.equals(passWordSb.toString())) {
						passWord = null;
						callBack.checkedSuccess();
					} else {
						callBack.checkedFail();
					}
				} else {
					clearScreenAndDrawList();
					callBack.setGesture(passWordSb.toString());
				}
			} else {
				if (passWord.equals(passWordSb.toString())) {
					callBack.checkedSuccess();
				} else {
					callBack.checkedFail();
				}
				// In verification mode the digits, segments, bitmap and highlights are cleared
				// after every attempt, whether it matched or not.
				passWordSb = new StringBuilder();
				lineList.clear(); 
				clearScreenAndDrawList();
				for (Point point : list) {
					point.setHighLighted(false);
				}
				invalidate(); 
			}
			break;
		}

		return true;
	}

	public void reset() {
		passWordSb = new StringBuilder();
		lineList.clear();
		clearScreenAndDrawList();
		for (Point point : list) {
			point.setHighLighted(false);
		}
	}

	/**
	 * Left and top edges count as inside, right and bottom edges do not. The first matching cell
	 * in list order wins.
	 */
	private Point getPointAt(int x, int y) {
		for (Point point : list) {

			int leftX = point.getLeftX();
			int rightX = point.getRightX();

			if (x >= leftX && x < rightX) {

				int topY = point.getTopY();
				int bottomY = point.getBottomY();

				if (y >= topY && y < bottomY) {
					return point;
				}
			}
		}
		return null;
	}

	private void clearScreenAndDrawList() {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 擦除屏幕
		for (Pair<Point, Point> pair : lineList) {
			// 画线
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(), pair.second.getCenterX(), pair.second.getCenterY(), paint);
		}
	}

	public interface GestureCallBack {

		void setGesture(String password);

		void checkedSuccess();

		void checkedFail();
	}

}
