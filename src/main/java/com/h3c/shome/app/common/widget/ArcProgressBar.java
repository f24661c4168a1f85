/*
 * Draws a draggable quarter-circle time slider: a grey background arc, a green arc up to the
 * thumb, the thumb bitmap, and labels for both ends and the current time. onMeasure recomputes the
 * circle centre and bounding rect from the measured size and re-places the thumb. A touch becomes
 * an angle mdegree between 45 and 135, which setArcPoint turns into the thumb position and drawFg
 * into the green sweep. Lifting the finger reports a 0–120 value to the listener, and
 * setDegreeFromTime maps such a value back to an angle.
 */
package com.h3c.shome.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.h3c.shome.app.R;

/**
 * 自定义View.代表弧形的进度条
 */
public class ArcProgressBar extends View {
    /**
     * 初始角度
     */
    private float startAngle = 180.0f / 4 * 3;

    /**
     * 弧形扫过的角度
     */
    private float sweepAngle = -(180.0f / 2);

    /**
     * 画笔背景线宽度
     */
    private float bgThickness = 6.0f;

    /**
     * 弧形的半径
     */
    public float radius;

    /**
     * 拖动块的半径
     */
    private int timeRadius;

    /**
     * 画笔前景线宽度
     */
    private float fgThickness = 5.0f;

    /**
     * 角度单位
     */
    private float angleUnit = -360.0f / 1024;

    /**
     * Thumb centre in view pixels. It stays null until setArcPoint runs with a measured centre,
     * and onDraw skips the thumb while it is null.
     */
    private Point arcPoint = null;

    /**
     * 圆心位置
     */
    public Point centerPoint = null;

    /**
     * 控件是否已经初始化
     */
    private boolean InitTag = false;

    /**
     * 进度
     */
    private int progress = 0;

    /**
     * Shown in the middle label after division by 1000, so 30000 displays as 30.0s.
     */
    private float mTime = 0.1f;

    /**
     * 是否可用
     */
    private boolean isEnable = true;

    /**
     * 时间改变监听器
     */
    private OnTimeAdjustChangedListener listener;

    private Paint bgPaint;

    private Paint fgPaint;

    private Paint linePaint;

    private Paint textPaint;

    /**
     * 矩形
     */
    private RectF rect;

    /**
     * 度数
     */
    public double degree;

    /**
     * 度数
     */
    public double mdegree;

    float left;

    float right;

    float top;

    float bottom;

    float y;

    Matrix matrix;

    private Context context;

    private Bitmap sourceBitmap;
    private Bitmap thumbBitmap;
    private int textSize;
    int bitmapWidth = 0;

    int bitmapHeight = 0;

    int count = 0;

    int index = 0;

    float x = 0;
    private int parentwidth;
    private int parentheight;
    private boolean updateProgress;
    private boolean isStop;

    public ArcProgressBar(Context context) {
        super(context);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // init(attrs) runs before init() because the thumb bitmap is scaled from timeRadius, which
        // only the attributes set.
        init(attrs);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
        init();
    }

    private void init(AttributeSet attrs) {
        TypedArray types = context.obtainStyledAttributes(attrs,R.styleable.arc_process);
        try {
        	//圆弧的半径
    		radius = types.getDimensionPixelOffset(0, 150);
    		
    		// The thumb radius sets the scaled thumb size in init(): the default 10 gives a 20×20
    		// bitmap.
    		timeRadius = types.getDimensionPixelOffset(1, 10);
    		textSize = types.getDimensionPixelOffset(2, 13);
		}finally{
			types.recycle();
		}
    
	}

	private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgThickness);
        bgPaint.setColor(Color.parseColor("#ff9d9e9d"));

        fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStrokeWidth(fgThickness);
        fgPaint.setColor(Color.parseColor("#8CC449"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.rgb(220, 115, 39));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3.0f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        // parentwidth and parentheight are still 0 here. The centre is therefore (0,0), and
        // setArcPoint ignores calls until onMeasure has run initData.
        centerPoint = new Point(parentwidth / 2, parentheight / 2);
        
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_time);
        thumbBitmap = Bitmap.createScaledBitmap(sourceBitmap, timeRadius * 2, timeRadius * 2, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        parentwidth = this.getMeasuredWidth();
        parentheight = this.getMeasuredHeight();
        // initData runs on every measure so the geometry follows the view's current size.
        initData();
        setMeasuredDimension(parentwidth, parentheight);
    }

    /**
     * 
     * 初始化圆弧相关数据
     */
    private void initData() {
        // 圆心
        centerPoint = new Point(parentwidth / 2,(int)(parentheight/2 - radius));
        // The bounding square is 2r wide around the horizontal centre and ends at the vertical
        // middle, so the circle's centre is r above the middle and its lowest point lies on it. A
        // 400×400 view with r 150 gives rect (50, -100, 350, 200) and centre (200, 50).
        left = (parentwidth / 2 - radius);
        right = (parentwidth / 2 + radius);
        top = (parentheight / 2 - 2*radius);
        bottom = (parentheight / 2);
        rect = new RectF(left, top, right, bottom);
        // Re-places the thumb after a size change, including an angle set by setDegreeFromTime
        // before the first measure, when the centre was still (0,0).
        if (arcPoint != null || InitTag) {
            setArcPoint(mdegree);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Android angles run clockwise from 3 o'clock. Starting at 135° and sweeping -90°
        // therefore draws the bottom quarter from lower-left, through the bottom, to lower-right.
        super.onDraw(canvas);
        // 画背景的弧形
        canvas.drawArc(rect, startAngle, sweepAngle, false, bgPaint);
        drawFg(canvas);
        if (arcPoint != null) {
            bitmapWidth = thumbBitmap.getWidth();
            bitmapHeight = thumbBitmap.getHeight();
            canvas.drawBitmap(thumbBitmap, arcPoint.x - bitmapWidth / 2, arcPoint.y - bitmapHeight / 2, null);
        }
        double incrX = Math.cos(45.0) * radius;
        double incrY = Math.sin(45.0) * radius;
        
        int leftx = (int)(parentwidth/2 - incrX - context.getResources().getDimensionPixelSize(R.dimen.length_35));
        int lefty = (int)(parentheight/2 - radius + incrY - context.getResources().getDimensionPixelSize(R.dimen.length_20));
        int rightx = (int) (parentwidth/2 + incrX +context.getResources().getDimensionPixelSize(R.dimen.length_20));
        int centerx = parentwidth/2 - context.getResources().getDimensionPixelSize(R.dimen.length_10);
        int centery = (int)(parentheight/2 - radius + incrY -context.getResources().getDimensionPixelSize(R.dimen.length_20));
        canvas.drawText("0.1s", leftx, lefty, textPaint);
        canvas.drawText("60s", rightx, lefty, textPaint);
        canvas.drawText(mTime / 1000 + "s", centerx, centery, textPaint);
        
    }

    /**
     * 
     * 画前景
     * @param canvas
     */
    private void drawFg(Canvas canvas) {
        // Both branches draw the same arc. InitTag is only cleared here, on the first draw after
        // setDegreeFromTime, so a measure that comes before that draw can still use it. The sweep
        // 45 - mdegree runs from 0 at 45 to -90 at 135, and 90 gives -45, filling up to the bottom
        // point.
        if (InitTag) {
            // 绘制进度条
            canvas.drawArc(rect, startAngle, (int) (45.0 - mdegree), false, fgPaint);
            InitTag = false;
        } else {
            canvas.drawArc(rect, startAngle, (int) (45.0 - mdegree), false, fgPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while enabled keeps the MOVE and UP events that follow DOWN coming to
        // this view.
        boolean result=true;
        if (!isEnable) {
        	//事件处理
            result= super.onTouchEvent(event);
        } else {
            float x = event.getX() - centerPoint.x;
            // y is flipped so it grows upward. atan2(-y, -x) then gives 90° directly below the
            // centre, under 90 toward the lower left and over 90 toward the lower right.
            float y = centerPoint.y - event.getY();
            // Both flags are reset on every event, so an action not listed, such as CANCEL,
            // neither moves the thumb nor reports.
            updateProgress = false;
            isStop = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateProgress = true;
                    break;
                case MotionEvent.ACTION_UP:
                	updateProgress = true;
                	isStop = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateProgress = true;
                    break;
            }
            float temp = (float) Math.atan2(-y, -x);
            if (updateProgress) {
                // Angles outside 45–135, past either end of the arc or above the centre, are
                // ignored and leave mdegree and the thumb at their last accepted values.
                if ((Math.atan2(-y, -x) / (Math.PI / 180)) < 45 || (Math.atan2(-y, -x) / (Math.PI / 180)) > 135) {
                
                } else {
                    mdegree = (temp / (Math.PI / 180));
                    setArcPoint(temp / (Math.PI / 180));
                    invalidate();
                }
            }
            if (isStop) {
            	// On release the angle is truncated and mapped linearly onto 0–120: 45 gives 0, 90
            	// gives 60, 135 gives 120.
            	int curI = (int) mdegree;
            	//时间，范围在0～120，0代表0.1秒，120代表60秒
            	progress = (curI - 45)*120/90;
            	listener.onTimeChange(progress);
            	
            }
        }
        
        return result;
    }

    /**
     * 
     * 设置圆弧上point
     * @param degree
     */
    public void setArcPoint(double degree) {
        // A zero coordinate in the centre is taken as not yet measured, so no point is set.
        if (centerPoint != null && centerPoint.x != 0 && centerPoint.y != 0) {
            int arcX = 0;
            int arcY = 0;
            // 圆弧点位置与角度度数成一定的比率
            double radians = Math.toRadians(Math.abs(degree - 90));//角度转化为弧度
            // Offsets are taken from the vertical through the centre. Degree 135 is 45° from
            // vertical and gives about (+0.707r, +0.707r), the lower-right end, while degree 90
            // gives (0, r), the bottom.
            double incrementX = Math.sin(radians) * radius;
            double incrementY = Math.cos(radians) * radius;
            // 确定点所处象限，分为左右半部分
            if (degree > 90) {
                arcX = (int) (centerPoint.x + incrementX);
                arcY = (int) (centerPoint.y + incrementY);
            } else {
                arcX = (int) (centerPoint.x - incrementX);
                arcY = (int) (centerPoint.y + incrementY);

            }
            arcPoint = new Point(arcX, arcY);
        }
    }

    public void setOnTimeAdjustChangedListener(OnTimeAdjustChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        setClickable(enabled);
        // isEnable gates onTouchEvent; when it is false, touches fall back to View's default
        // handling.
        this.isEnable = enabled;
    }

    /**
     * 
     * 由界面已经设置的时间控件值来设定滑动条值
     */
    public void setDegreeFromTime(int degree, float time) {
        // degree uses the 0–120 scale that onTouchEvent reports, and the inverse formula maps it
        // back to an angle: 60 gives 90, the bottom of the arc.
        mTime = time;
        InitTag = true;
        progress = degree/120;
        //角度参考setArcPoint
        mdegree = (degree * 90.0/120.0 + 45.0);
        setArcPoint(mdegree);
        invalidate();
    }

    public Point getArcPoint() {
        return arcPoint;
    }

    public void recycleBitMap() {
        // The checks make repeated calls harmless, and the reference is cleared after recycling.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }

    /**
     * 时间条改变监听
     */
    public interface OnTimeAdjustChangedListener {
        /**
         * 时间改变
         */
        void onTimeChange(int progress);
    }
}
