/*
 * Builds a reusable small block of a centred icon above a white label and routes its taps to
 * clickDeal. clickDeal is empty here, so a caller gives the block behaviour by subclassing it, as
 * the WiFi and router halves do. The icon and label views are kept in public fields so that the
 * owner can change them after the layout is built.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 平分屏幕点击运行
 * 
 * 
 */
public class SmallBlockITClick {

	private Context context;
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Public so an overriding clickDeal can swap the text or image; both are replaced on each
	 * genSmallBlockLayout call.
	 */
	public TextView tv;
	public ImageView devImgView;

	public SmallBlockITClick(int layoutWidth, int layoutHeight, Context context) {
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.context = context;
	}

	/**
	 * Returns a fresh layout of layoutWidth by layoutHeight; imgId is applied only when positive.
	 */
	public ViewGroup genSmallBlockLayout(String name, int imgId) {

		RelativeLayout rl = new RelativeLayout(context);

		// 设备图片
		RelativeLayout imgRl = new RelativeLayout(context);
		imgRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight * 10 / 16));
		imgRl.setId(999);
		devImgView = new ImageView(context);
		// The icon is half the block in each direction: with a 150×160 block it is 75×80 px.
		devImgView.setLayoutParams(new LinearLayout.LayoutParams(
				layoutWidth / 2, layoutHeight / 2));
		if (imgId > 0) {
			devImgView.setImageResource(imgId);
		}
		RelativeLayout.LayoutParams imgrllp = new RelativeLayout.LayoutParams(
				devImgView.getLayoutParams());
		imgrllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		imgrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		imgRl.addView(devImgView, imgrllp);

		// 设备文字
		RelativeLayout textRl = new RelativeLayout(context);
		textRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight * 6 / 16));
		textRl.setId(998);
		tv = new TextView(context);
		// The label fills its row, so gravity rather than the layout rules puts the text at the
		// top centre.
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setText(name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ColorBlockLinearLayout.textSize);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textrllp = new RelativeLayout.LayoutParams(
				tv.getLayoutParams());
		textrllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		textrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		textRl.addView(tv, textrllp);

		rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight));
		rl.addView(imgRl);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				textRl.getLayoutParams());
		rllp.addRule(RelativeLayout.BELOW, imgRl.getId());
		rl.addView(textRl, rllp);
		
		// Taps anywhere on the block, icon or text, reach clickDeal.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickDeal();
			}
		});

		return rl;
	}

	/**
	 * No action by default; subclasses override this to handle taps.
	 */
	public void clickDeal() {
	}
}
