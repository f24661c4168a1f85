/*
 * Builds one small home-screen tile for a scene (security, sleep, go home, leave home) and keeps
 * its icon in step with the shared MemoryDataManager.curScene. genBlock must run first, because it
 * is the only place imgView is created, and both refreshColorBlock and clickDeal redraw through
 * it. The open or closed icon comes from comparing sceneType with curScene. clickDeal writes that
 * value and asks the scene service to apply the scene with status 1, while refreshColorBlock only
 * re-reads it.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;

public class SmallBlockITScene implements IRefreshColorBlock{
	private int layoutWidth;
	private int layoutHeight;
	private Context context;
	private int sceneType = 0;   //0：未选中 1：安防 2：睡眠 3：回家 4：离家
	private ImageView imgView;
	private int temp = 0;
	
	public SmallBlockITScene(int layoutWidth, int layoutHeight,Context cont,int type){
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.context = cont;
		this.sceneType = type;
		
	}
	@Override
	public ViewGroup genBlock() {
		String name = "";
		int imgId = 0;
		// Types outside 1–4 leave name empty and imgId 0, and updateImg's default branch leaves
		// that image as it is.
		if(sceneType == 3){
			name = "回家";
			imgId = R.drawable.main_gohome_open;
		}else if(sceneType == 4){
			name = "离家";
			imgId = R.drawable.main_goout_open;
		}else if(sceneType == 1){
			name = "安防";
			imgId = R.drawable.main_protect_open;
		}else if(sceneType == 2){
			name = "睡眠";
			imgId = R.drawable.main_sleep_open;
		}
		RelativeLayout imgRl = new RelativeLayout(context);
		// Heights are sixteenths of the tile: 10 for the icon area and 5 for the label area. A
		// 160×160 tile gets a 160×100 icon area, a 96×60 icon and a 160×50 label area, leaving 10
		// px free below the label.
		LinearLayout.LayoutParams imgRllp = new LinearLayout.LayoutParams(layoutWidth,layoutHeight*10/16);
		imgRl.setLayoutParams(imgRllp);
		// The label area's BELOW rule refers to this id.
		imgRl.setId(999);
		
		imgView = new ImageView(context);
		LinearLayout.LayoutParams imgVlp = new LinearLayout.LayoutParams(layoutWidth*6/10,layoutHeight*6/16);
		imgView.setLayoutParams(imgVlp);
		// updateImg replaces this image straight away, choosing the closed icon unless this scene
		// is the current one.
		imgView.setImageResource(imgId);
		
		//初始化
		boolean initTag = false;
		if(MemoryDataManager.curScene == sceneType){
			initTag = true;
		}
		updateImg(initTag);
		
		// RelativeLayout params with the same size let the icon sit bottom-centred, so it rests on
		// top of the label area.
		LayoutParams imgrllp = new LayoutParams(imgView.getLayoutParams());
		imgrllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		imgrllp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		imgRl.addView(imgView,imgrllp);
		
		RelativeLayout textRl = new RelativeLayout(context);
		LinearLayout.LayoutParams textRllp = new LinearLayout.LayoutParams(layoutWidth,layoutHeight*5/16);
		textRl.setLayoutParams(textRllp);
		textRl.setId(998);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvlp);
		tv.setText(name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorBlockLinearLayout.textSize);
		tv.setTextColor(Color.WHITE);
		LayoutParams textrllp = new LayoutParams(tv.getLayoutParams());
		textrllp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		textrllp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		textRl.addView(tv,textrllp);
		
		RelativeLayout rl = new RelativeLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutWidth,layoutHeight);
		rl.setLayoutParams(lp);
		rl.addView(imgRl);
		LayoutParams rllp = new LayoutParams(textRl.getLayoutParams());
		rllp.addRule(RelativeLayout.BELOW,imgRl.getId());
		rl.addView(textRl,rllp);
		// Tapping the tile only shows a "not supported" toast. Applying the scene goes through
		// clickDeal, which this listener does not call.
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewInject.toast("暂不支持");
			}
		});
		
		
		return rl;
	}
	
	/**
	 * true selects the open drawable for this scene type and false the closed one.
	 */
	private void updateImg(boolean status){
		switch(sceneType){
		case 1:	//安防
			if(status){
				imgView.setImageResource(R.drawable.main_protect_open);
			}else{
				imgView.setImageResource(R.drawable.main_protect_close);
			}
			break;
		case 2:	//睡眠
			if(status){
				imgView.setImageResource(R.drawable.main_sleep_open);
			}else{
				imgView.setImageResource(R.drawable.main_sleep_close);
			}
			break;
		case 3:	//回家
			if(status){
				imgView.setImageResource(R.drawable.main_gohome_open);
			}else{
				imgView.setImageResource(R.drawable.main_gohome_close);
			}
			break;
		case 4:	//离家
			if(status){
				imgView.setImageResource(R.drawable.main_goout_open);
			}else{
				imgView.setImageResource(R.drawable.main_goout_close);
			}
			break;
		default:
			break;
		}
	}
	
	public void clickDeal(){
		
		// curScene is set and the icon opened before the service call. Tiles refreshed afterwards
		// therefore show this scene as the selected one even before the service has applied it.
		MemoryDataManager.curScene = sceneType;
		updateImg(true);
		SceneService scService = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);
		SceneEntity scEn = new SceneEntity();
		scEn.setSceneId(sceneType);
		scEn.setSceneStatus(1);
		scService.applyScene(scEn);
	}
	
	@Override
	public void refreshColorBlock() {
		// Recomputes open or closed from curScene, for when another tile has changed the selected
		// scene.
		boolean initTag = false;
		if(MemoryDataManager.curScene == sceneType){
			initTag = true;
		}
		updateImg(initTag);
	}
}
