/*
 * Draws a radar-style device search screen. The sweep bitmap spins about the centre of a square as
 * wide as the view, drawn 20 px below the top, with the logo on top of it. Below them goes a
 * status line, and each found device is drawn as an icon with its name at a random spot inside the
 * circle. While searching is on, every onDraw ends by calling invalidate, so frames keep coming
 * and each one turns the sweep 2 degrees further. setAddedDevNum only stores points and adds to
 * the count; they show up on the next frame.
 */
package com.h3c.shome.app.ui.devmgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.data.entity.Device;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.bitmap.BitmapCreate;

/**
 * @Describe 搜索设备中的雷达
 */


public class SearchDevicesView extends RelativeLayout{

    private Context context=null;

    /**
     * Rotation in degrees for the sweep bitmap; it goes down by 2 on each searching frame and
     * setSearching puts it back to 0.
     */
    private float offsetArgs=0;    //当前角度偏移位置
    public Bitmap bitmap_search_arg;
    public Bitmap bitmap_search_logo;
    public Bitmap bitmap_device;

    private boolean isSearching=true;
    private Rect rect=new Rect();
    private RectF rectf=new RectF();

    private Paint paint=new Paint();
    /**
     * Positions are fixed in pixels when a Point is made, so a later change of view size does not
     * move them.
     */
    private List<Point> plist=new ArrayList<>();
    private int addedDevNum=0;
    /**
     * Built only from the count; onDraw rebuilds it whenever the count is above zero, which
     * replaces any value given to setNotifyStr.
     */
    private   String notifyStr="共扫描出"+addedDevNum+"个设备";


    public SearchDevicesView(Context context) {
        super(context);
        this.context=context;
        initBitmap();
    }

    public SearchDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initBitmap();

    }

    public SearchDevicesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initBitmap();
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Turning searching off stops the redraw loop at the end of onDraw; the invalidate here still
     * gives one last frame, and it draws the sweep at angle 0.
     */
    public void setSearching(boolean searching) {
        this.isSearching = searching;
        offsetArgs=0;
        invalidate();
    }

    private void initBitmap(){

        if (bitmap_search_arg==null) {
            bitmap_search_arg= BitmapCreate.bitmapFromResource(context.getResources(), R.drawable.search_rotate, 0,0);
        }
        if (bitmap_search_logo==null) {
            bitmap_search_logo= BitmapCreate.bitmapFromResource(context.getResources(), R.drawable.search_logo, 0,0);
        }
        if(bitmap_device==null){
            bitmap_device=BitmapCreate.bitmapFromResource(context.getResources(),R.drawable.searched_dev,0,0);
        }
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerWidth=getWidth()/2.0F;
        // The pivot sits at the centre of the square drawn from y 20 to width+20, so the sweep
        // turns in place.
        float centerHeight=getWidth()/2.0F+20;    //偏移一下，看起来更好看

        paint.setShader(null);
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);
        paint.setColor(getResources().getColor(R.color.search_circle));
        paint.setStyle(Paint.Style.STROKE);

        //旋转canvas，实现旋转角度的动画
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if(isSearching){
            canvas.clipRect(0, 0, getWidth(),getHeight());	//主要是根据UI效果来的，发现旋转的时候可能不会一起旋转
            canvas.save();	//保存画过圈圈的布
            canvas.rotate(offsetArgs, centerWidth, centerHeight);	//旋转 offsetArgs

            rectf.set(0, 20, getWidth(), getWidth()+20);

            Shader shader =new LinearGradient(0, 0, 100, 100, new int[] { //shader是画笔渐变的效果
                    getResources().getColor(R.color.search_rotate_begin),

                    getResources().getColor(R.color.search_rotate_end)}, null, Shader.TileMode.REPEAT);	//加上shader 显示效果要好看些
            paint.setShader(shader);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setAlpha(155);
            paint.reset();
            rectf.set(0, 20, getWidth(), getWidth()+20);
            canvas.drawBitmap(bitmap_search_arg, null, rectf, null);
            // A negative angle in canvas.rotate turns the sweep counterclockwise.
            offsetArgs-=2;
            canvas.restore();
        }

        
        rectf.set(0,20, getWidth(), getWidth()+20);
        canvas.drawBitmap(bitmap_search_logo, null, rectf, null);


        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.length_12));
        if(addedDevNum==0){
            // The baseline is width+100, which is 80 px below the bottom of the radar square.
            canvas.drawText(getResources().getString(R.string.txt_device_can_join), getWidth() / 2.0F, 100 + getWidth(), paint);

        }else{
            notifyStr="共扫描出"+addedDevNum+"个设备";
            canvas.drawText(notifyStr, getWidth()/2.0F, 100 + getWidth(), paint);
        }

       for(Point p:plist){
           paint.setColor(getResources().getColor(R.color.color_main_top_blue));

           // The icon is a square with half-side width/32; at width 320 it is 20x20 px, and the
           // name's baseline is width/24 = 13 px below its centre.
           rectf.set(p.x-getWidth()/32,p.y-getWidth()/32,p.x+getWidth()/32,p.y+getWidth()/32);
           canvas.drawBitmap(bitmap_device,null,rectf,null);
           paint.setColor(Color.WHITE);
           paint.setTextAlign(Paint.Align.CENTER);
           canvas.drawText(p.device.getEleName(),p.x,p.y+getWidth()/24,paint);
       }
        if(isSearching){
            invalidate();
        }
    }

    public class Point{
        public float x;
        public float y;
        public Device device;
        public Point(float x,float y,Device dev){
            this.x=x;
            this.y=y;
            this.device=dev;
        }
        /**
         * Uses getWidth() at construction, so it must be made after layout; at width 0 every point
         * lands at (0,20).
         */
        public Point(Device dev){

            int wid=getWidth();

            float x,y;
            // Both coordinates fall in [w/16, 15w/16); at w=320 that is [20, 300).
            x=(float)Math.random()*(wid-wid/8)+wid/16;
            y=(float)Math.random()*(wid-wid/8)+wid/16;

            // 重新随机纵坐标，直到点落在雷达圆内
            while(x*x+y*y>(x+y-wid/4)*wid){
                // The loop test works out to (x-w/2)²+(y-w/2)² > (w/2)², so only y is drawn again.
                // Since any x in range is at most 7w/16 from the centre, some y always passes; at
                // w=320, x=20, y=20 fails because 800 > -12800.
                y=(float)Math.random()*(wid-wid/8)+wid/16;
            }
            this.x=x;
            // Shifts from square coordinates into view coordinates, to match the square's top at
            // 20.
            this.y=y+20;
            this.device=dev;
        }



    }

    public String getNotifyStr() {
        return notifyStr;
    }

    public void setNotifyStr(String notifyStr) {
        this.notifyStr = notifyStr;


    }

    public int getAddedDevNum() {
        return addedDevNum;
    }

    /**
     * Each call appends, and nothing checks for repeats: a device passed twice gets two points and
     * is counted twice.
     */
    public void setAddedDevNum(List<Device> devList  ) {
        addedDevNum+=devList.size();
        for(Device d:devList){
            plist.add(new Point(d));
        }
    }
}
