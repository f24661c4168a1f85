/*
 * Decides at launch whether to show a four-page introduction or go straight to login. On create it
 * deletes a downloaded apk named by the first stored NewVersionEntity row. It then compares the
 * app's version code with the one saved in the "versionCode" preferences, showing the pager only
 * when the current version is higher. ViewPagerAdapter serves the four inflated pages, and each
 * page change updates the row of dots. On the last page the dots are replaced by a login image,
 * whose click saves the current version so later launches skip the guide.
 */
package com.h3c.shome.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.NewVersionEntity;
import com.h3c.shome.app.ui.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * ClassName: GuidePageActivity
 * 
 * @TODO: 引导界面类
 */
public class GuidePageActivity extends Activity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /* ViewPager控件 */
    private ViewPager viewPager;
    /* Page适配器 */
    private ViewPagerAdapter vpAdapter;
    /* page1 */
    private View view1;
    /* page2 */
    private View view2;
    /* page3 */
    private View view3;
    /* page4 */
    private View view4;
    /* 装载Page的容器 */
    private ArrayList<View> views;
    /* 跳转登录界面按钮 */
    private ImageView mIbLogin;
    /* 点数组 */
    private ImageView[] mTips = null;
    private LinearLayout mViewGroup = null;
    /* 当前index */
    private int currentIndex;
    private RelativeLayout mRlMain;
    /*实际要显示的图片的宽度*/
    private int picNewWidth = 0;
    /*实际要显示的图片的高度*/
    private int picNewHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        //删除sd卡上的apk
     	List<NewVersionEntity> newVersionlist = AbsSmartHomeDB.getInstance().findAll(NewVersionEntity.class);
    	// Only the first row's apk name is used; with no rows nothing is deleted.
    	if(newVersionlist != null && newVersionlist.size() > 0){
    		
    		String dir = Environment.getExternalStoragePublicDirectory("shome").getAbsolutePath();
    		String path = dir + "/" + newVersionlist.get(0).getApkName();
    		KJLoger.debug("---------------path=" + path);
            File file;
            // Any failure while deleting the file is ignored, so startup continues either way.
            try {
                file = new File(path);
                file.delete();
            } catch (Exception e) {
            }
    	}
        
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("versionCode", Context.MODE_PRIVATE);  
        // With no saved value the old version reads as 0, so any positive version code shows the
        // guide.
        int versionOld = pref.getInt("versionCode", 0);  
        int versionNew = CommonUtils.getAPPVersionCode(AppContext.applicationContext);
        KJLoger.IS_SAVE_TO_FILE = false;
        KJLoger.IS_DEBUG = false;
        KJLoger.debug("----versionOld=" + versionOld + "----versionNew=" + versionNew);
        // An equal or lower version skips the guide. For example, saved 5 and current 5 goes
        // straight to login.
        if(versionNew > versionOld){
            setContentView(R.layout.aty_guide_page);
            initView();
            initData();
        }else{
            login();
        }
    }

    /**
     * 函数介绍 初始化界面控件
     * 
     * @return void
     */
    private void initView() {
    	mRlMain = (RelativeLayout) findViewById(R.id.guidepg_rl_main);
        /* 创建容器 */
        views = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        /* 添加引导页 */
        view1 = inflater.inflate(R.layout.guide_page1, null);
        view2 = inflater.inflate(R.layout.guide_page2, null);
        view3 = inflater.inflate(R.layout.guide_page3, null);
        view4 = inflater.inflate(R.layout.guide_page4, null);
        /* 将引导页添加进容器中 */
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        /* 获取ViewPage控件并添加适配器 */
        viewPager = (ViewPager) findViewById(R.id.guidepg_vp_content);
        vpAdapter = new ViewPagerAdapter(views);
        /* 点图片数组 */
        mTips = new ImageView[4];
        /* 点组 */
        mViewGroup = (LinearLayout) findViewById(R.id.guidepg_ll_tips);
        // Four dots are built to match the four pages. select_icon marks the current page and
        // selected_icon the others, the same pairing setCurDot uses, so dot 0 starts as current.
        for (int i = 0; i < mTips.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.length_8),
                    (int)getResources().getDimension(R.dimen.length_8)));
            mTips[i] = iv;
            if (i == 0) {
                /* 选中图片样式 */
                iv.setBackgroundResource(R.drawable.select_icon);
            } else {
                iv.setBackgroundResource(R.drawable.selected_icon);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.length_8),
                            (int)getResources().getDimension(R.dimen.length_8)));
            // The margins are raw pixel values, unlike the dot size, which comes from a dimension
            // resource.
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            mViewGroup.addView(iv, lp);
        }

        mIbLogin = (ImageView) findViewById(R.id.guidepg_btn_login);
        mIbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	  // The version is saved only on this click. Leaving the guide any other way, such
            	  // as pressing back, keeps the old value, and the guide shows again on the next
            	  // launch.
            	  SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("versionCode", Context.MODE_PRIVATE);
            	  int versionNew = CommonUtils.getAPPVersionCode(AppContext.applicationContext);
            	  SharedPreferences.Editor editor = pref.edit();  
                  editor.putInt("versionCode", versionNew);
                  editor.commit();  
            	
            	login();
            }
        });
    }

    private void login() {

        // Starts whatever activity handles the implicit "Logo" action. Calling finish removes this
        // screen, so back does not return to it.
        Intent it = new Intent("Logo");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    /**
     * 函数介绍 初始化数据
     * 
     * @return void
     */
    private void initData() {

		/* 设置图片最合适的大小 */
		float picwidth = 1242;
		// The page art is assumed to be 1242x2208, a height/width ratio of about 1.778. On a
		// 720x1440 screen (ratio 2.0) the taller branch runs: width 720, height 720 × 1.778 ≈
		// 1280.
		float picheight = 2208;
		float picPercent = picheight / picwidth;
		float screenPercent = (float) AppContext.screenHeight
				/ AppContext.screenWidth;
		if (screenPercent > picPercent) {

			picNewWidth = AppContext.screenWidth;
			picNewHeight = (int) (AppContext.screenWidth * picPercent);
		} else {

			picNewHeight = AppContext.screenHeight;
			picNewWidth = (int) ((float) AppContext.screenHeight / picPercent);
		}
		// 显示图片的配置
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		/* 将容器内容添加进ViewPage */
		viewPager.setAdapter(vpAdapter);
		/* 设置ViewPage监听 */
		viewPager.setOnPageChangeListener(this);

	}

    /**
     * CLassNmae:ViewPagerAdapter
     * 
     * @TODO: ViewPage适配器类
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null page list reports zero pages instead of throwing.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the View itself, so identity
            // comparison is enough.
            return view == object;
        }

        /**
         * The pages live in the list for the adapter's lifetime, so a removed page is re-added as
         * the same View when it is instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 当页卡被选择时，改变选中状态图片
     */
    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        // The page index comes from the clicked view's Integer tag; the pager and the dots are
        // then moved to it.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    /**
     * 设置当前页面
     */
    private void setCurView(int position) {
        // Only indexes 0 to 3, the four pages, move the pager; anything else is ignored.
        if (position < 0 || position >= 4) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurDot(int positon) {
        // The dots are redrawn on every call, even when the index is out of range or unchanged.
        for (int i = 0; i < mTips.length; i++) {
            if (positon == i) {
                mTips[i].setBackgroundResource(R.drawable.select_icon);
            } else {
                mTips[i].setBackgroundResource(R.drawable.selected_icon);
            }
        }
        /* 更换Icon */
        if (positon < 0 || positon > 3 || currentIndex == positon) {
            // currentIndex starts at 0, so a first selection of page 0 returns here without
            // touching the login image or the dots' visibility.
            return;
        } else {
            // On page 3, the last page, the login image replaces the dot row; on the other pages
            // the dots show and the image is hidden.
            if (positon == 3) {
                mIbLogin.setVisibility(View.VISIBLE);
                mViewGroup.setVisibility(View.GONE);
            } else {
                mIbLogin.setVisibility(View.GONE);
                mViewGroup.setVisibility(View.VISIBLE);
            }
        }
        currentIndex = positon;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
