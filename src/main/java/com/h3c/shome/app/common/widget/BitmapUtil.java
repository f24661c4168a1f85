/*
 * Helpers that set a View background from a decoded resource bitmap, release it again, and crop a
 * resource to a target aspect ratio. bgDrawableRecycle pairs with setBgDrawable and
 * cutPicByPercent, since both install a BitmapDrawable background.
 */
package com.h3c.shome.app.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.h3c.shome.app.ui.AppContext;

import org.kymjs.kjframe.bitmap.BitmapCreate;

public class BitmapUtil {
	
	/**
	 * 利用系统的提供的BitmapDrawable(Resources res,Bitmap orBitmap)构造函数获取BitmapDrawable对象
	 */
	public static void setBgDrawable(View view,int resId){
		if(view!=null){
			Bitmap bm=BitmapCreate.bitmapFromResource(AppContext.applicationContext.getResources(),resId,0,0);
			if(bm!=null){
				BitmapDrawable bd=new BitmapDrawable(AppContext.applicationContext.getResources(),bm);
				view.setBackgroundDrawable(bd);
			}
		}
	}
	
	/**
	 * 回收资源：对应上面setBgDrawable方法中设置的drawable
	 */
	public static void bgDrawableRecycle(View view){
		if(view==null) return ;
		// The background must be a BitmapDrawable, as installed by the setters here, or this cast
		// fails.
		BitmapDrawable bd=(BitmapDrawable)view.getBackground();
		if(bd!=null){
			// The background is detached before recycling so the view no longer draws the recycled
			// bitmap.
			view.setBackgroundResource(0);
			bd.setCallback(null);
			if(!bd.getBitmap().isRecycled())
			{
				bd.getBitmap().recycle();
			}
		}
	}
	
	/**
	 * 
	 * @param bitmap
	 * 回收Bitmap资源
	 */
	public static void bitmapRecycle(Bitmap bitmap){
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
	/**
	 * 根据图片的大小和控件的宽高按比列裁剪图片
	 * @param context
	 * @param view
	 * @param width
	 * @param height
	 * @param picid
	 */
	public static void cutPicByPercent(Context context, View view, int width, int height, int picid) {
		Bitmap bitmap;
		
		Bitmap bitmapSrc = BitmapCreate.bitmapFromResource(context.getResources(), picid, 0, 0);
		
		int picWidth = bitmapSrc.getWidth();//源图宽度
		int picHeight = bitmapSrc.getHeight();//源图高度
		
		float picPercent = (float)bitmapSrc.getHeight() / bitmapSrc.getWidth();
		float screenPercent = (float)height / width;
		
		int initHeight = 0;
		int initWidth = 0;
		// The crop removes the excess of whichever dimension is too large. A 1000×800 source for
		// 500×200 has ratios 0.8 and 0.4, so initHeight is 400 and a 1000×400 strip from y 280 is
		// kept, taking 70% of the excess from the top. Equal ratios leave both values 0 and keep
		// the whole image.
		if (screenPercent <= picPercent) {	//以宽度尺寸为基准
			initHeight = (int) (bitmapSrc.getHeight() - bitmapSrc.getWidth() * screenPercent);
		} else {	//以高度尺寸为基准
			initWidth = (int) (bitmapSrc.getWidth() - bitmapSrc.getHeight() / screenPercent);
		}
		if(initHeight == 0){
			// Width crops are centred: a 1000×500 source for 200×400 gives initWidth 750 and keeps
			// 250×500 from x 375.
			bitmap = Bitmap.createBitmap(bitmapSrc, initWidth / 2, 0, picWidth - initWidth, picHeight);
		}else{
			//根据以上比例 裁剪出符合条件的图形
			bitmap = Bitmap.createBitmap(bitmapSrc, 0, initHeight * 7 / 10, picWidth, picHeight - initHeight);
		}
		
		if(bitmap != null){
			BitmapDrawable bd=new BitmapDrawable(AppContext.applicationContext.getResources(),bitmap);
			view.setBackgroundDrawable(bd);
		}
	}
}
