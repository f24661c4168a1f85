/*
 * Shows the Wi-Fi settings screen as a two-page ViewPager, with an SSID page at index 0 and an
 * advanced page at index 1, plus a RadioGroup kept in step with the current page. onCreate first
 * checks a process id stored in shared preferences. If it was saved by a different process, the
 * activity launches the "Logo" action and finishes. Otherwise it builds the views and asks
 * DeviceService for route data: the CAPWAP connection for two gateway types, then SSID settings,
 * signal regulation and Wi-Fi state. Results passed to success/failed go only to the fragment on
 * the current page. onResume and onStop share MemoryDataManager.isActive to decide when to show
 * the gesture password screen.
 */
package com.h3c.shome.app.ui.route;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.fragment.SsidSettingFragment;
import com.h3c.shome.app.ui.fragment.WifiAdvancedSettingFragment;
import com.h3c.shome.app.ui.setting.GesturePwdActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.I_KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;

public class WifiSettingActivity extends FragmentActivity implements I_KJActivity,IAsyncOptResult
{

    /**
     * Root frame that gets a background drawable in onCreate; onDestroy recycles that background
     * through BitmapUtil.
     */
    private LinearLayout                          mLlFrame                     = null;
    private RadioGroup                            mRgTitle                     = null;
    private RadioButton                           mRbtnSsid                    = null;
    private RadioButton                           mRbtnAdvan                   = null;
    /**
     * The two page fragments are also kept in their own fields so that the page listener and the
     * result forwarding can cast them to their concrete types; they are the same instances stored
     * at index 0 and 1 of mFragments.
     */
    private Fragment                              ssidFragment                 = null;
    private Fragment                              advancedFragment             = null;
    private ViewPager                             mViewPager                   = null;
    /**
     * List order sets page order: index 0 is the SSID page and index 1 the advanced page.
     * initFragment fills it before the adapter is created.
     */
    List<Fragment>                                mFragments                   = new ArrayList<Fragment>();
    private PagerAdapter                          mPagerAdapter                = null;
    /**
     * Obtained once from ServiceFactory when the activity object is constructed, before onCreate
     * runs.
     */
    private DeviceService dservice =(DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE); 
     
    
    /**
     * Sets the top bar title, passes the title width limit to a LengthLimitInputFilter and makes
     * the left area close the screen.
     */
    private void initTopBar()
    {
    	int layoutId=R.id.wifisetting_tb_topbar;
        RelativeLayout mRlTopbar = (RelativeLayout)findViewById(layoutId);

        String Title = this.getResources().getString(R.string.msg_wifisetting_title);

        TextView mTvTitle = (TextView)mRlTopbar.findViewById(R.id.topbar_tv_title);
        // The filter gets the TextView and half the screen width; on a 1080-pixel-wide screen that
        // is 540.
        mTvTitle.setFilters(new InputFilter[] {new LengthLimitInputFilter(mTvTitle,
                AppContext.screenWidth / 2)});
        mTvTitle.setText(Title);
        RelativeLayout mRlLeft = (RelativeLayout)mRlTopbar.findViewById(R.id.topbar_rl_left);
        mRlLeft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener is attached only to topbar_rl_left, so the first case is the only
                // one that is reached.
                switch (v.getId())
                {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        ImageView mIvLeft = (ImageView)mRlTopbar.findViewById(R.id.topbar_iv_left);
        mIvLeft.setVisibility(View.VISIBLE);


    }

    /**
     * The I_KJActivity hooks setRootView, initWidget and widgetClick are left empty; all setup
     * happens directly in onCreate.
     */
    @Override
    public void setRootView()
    {
    }

    @Override
    public void initWidget()
    {
    }

    @Override
    public void widgetClick(View arg0)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A nonzero "appPid" that differs from the current process id means the value was written
        // by another process. In that case no views are built, so every view field stays null.
        SharedPreferences pref=AppContext.applicationContext.getSharedPreferences("appPid", 0);
        if(pref.getLong("appPid", 0)!=0&&pref.getLong("appPid", 0)!=android.os.Process.myPid()){
             super.onCreate(savedInstanceState);
             Intent logoIntent = new Intent("Logo");
             // Needed because the Logo intent names an action rather than a class, and the new
             // task lets that screen start on its own while this one finishes.
             logoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
             startActivity(logoIntent);
             finish(); 
        }else{
               super.onCreate(savedInstanceState); 
               setContentView(R.layout.aty_wifisetting);
               // Registered with the activity stack here; onDestroy removes it again by finishing
               // this class through the same stack.
               KJActivityStack.create().addActivity(this);        
               initTopBar();
               mLlFrame = (LinearLayout)findViewById(R.id.wifisetting_ll_frame);
               BitmapUtil.setBgDrawable(mLlFrame,R.drawable.routersetting_bg_blue);
               mRgTitle=(RadioGroup)findViewById(R.id.wifisetting_rg_group);
               mRbtnSsid=(RadioButton)findViewById(R.id.wifisetting_rbtn_ssid);
               mRbtnSsid.setContentDescription("basicSettings");
               mRbtnAdvan=(RadioButton)findViewById(R.id.wifisetting_rbtn_advan);
               mRbtnAdvan.setContentDescription("advancedSettings");
               // Must run before MyPagerAdapter is attached, because getCount and getItem read
               // mFragments.
               initFragment();
               mViewPager = (ViewPager)findViewById(R.id.wifisetting_viewpager);
               mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
               mViewPager.setAdapter(mPagerAdapter);
               mViewPager.setOnPageChangeListener(mPageChangeListener);
               // The gateway type comes from the current gateway's version and serial number. Only
               // MAGIC_B1 and MAGIC_O2 gateways also get a CAPWAP_CONN request.
               if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn())== MagicDeviceEnum.MAGIC_B1
    				   ||CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn())== MagicDeviceEnum.MAGIC_O2	  ){
            	   dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
    				}

               // These requests are always sent. Their answers reach whichever page is showing
               // when success or failed is called.
               dservice.getRoute(DeviceTypeEnum.SSID_SETTING);
               dservice.getRoute(DeviceTypeEnum.SIGNALR_EGULATED);
               dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
               // The SSID tab starts highlighted because the pager opens on page 0.
               mRbtnSsid.setTextColor(getResources().getColor(R.color.color_main_top_blue));
               mRbtnAdvan.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
                   
               // The radio listener changes the page only when the checked button differs from the
               // current page. This stops a loop: onPageSelected calls setChecked, which calls
               // back here, but the page already matches, so nothing happens.
               mRgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
               {
    
                   @Override
                   public void onCheckedChanged(RadioGroup group, int checkedId)
                   {
    
                       // Example: the pager is on page 0 and the user checks the advanced button.
                       // setCurrentItem(1) runs, then onPageSelected(1) checks the same button
                       // again, which is ignored here.
                       if (mViewPager.getCurrentItem() == 0)
                       {
    
                           if (checkedId == mRbtnSsid.getId())
                           {
    
                           }
                           else if (checkedId == mRbtnAdvan.getId())
                           {
                               mViewPager.setCurrentItem(1);
                           }
                       }
                       else if (mViewPager.getCurrentItem() == 1)
                       {
    
                           if (checkedId == mRbtnAdvan.getId())
                           {
    
                           }
                           else if (checkedId == mRbtnSsid.getId())
                           {
                               mViewPager.setCurrentItem(0);
                           }
                       }
    
                   }
               });
        }
    }

    /**
     * Builds the indicator drawable with a width of a quarter of the screen and the height of the
     * length_2 dimension; on a 1080-pixel screen the width is 270.
     */
    private Drawable getSelecDrawable()
    {
        Drawable selectedDrawable = getResources().getDrawable(R.drawable.shap_nav_indicator);
        int width = AppContext.screenWidth / 4;
        selectedDrawable.setBounds(0, 0, width, (int)getResources().getDimension(R.dimen.length_2));
        return selectedDrawable;
    }

    /**
     * Creates one instance of each page fragment. Calling it again would add duplicates and make
     * getCount larger than two.
     */
    private void initFragment()
    {
        ssidFragment = new SsidSettingFragment();
        advancedFragment = new WifiAdvancedSettingFragment();
        mFragments.add(ssidFragment);
        mFragments.add(advancedFragment);
    }

    /**
     * When a page is selected, this refreshes that page's fragment, checks the matching radio
     * button and swaps the two text colours, so the tab colours follow swipes as well as taps.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
                                             {
                                                 @Override
                                                 public void onPageSelected(int position)
                                                 {
                                                     if (position == 0)
                                                     {
                                                         ((SsidSettingFragment)ssidFragment).refresh();
                                                         // setChecked calls the radio listener, which sees
                                                         // that page 0 is already current and does nothing.
                                                         mRbtnSsid.setChecked(true);
                                                         mRbtnSsid.setTextColor(getResources()
                                                                 .getColor(R.color.color_main_top_blue));
                                                         mRbtnAdvan.setTextColor(getResources()
                                                                 .getColor(R.color.forget_pwd_txtcolor));
                                                     }
                                                     else if (position == 1)
                                                     {
                                                         ((WifiAdvancedSettingFragment)advancedFragment)
                                                                 .refresh();
                                                         mRbtnAdvan.setChecked(true);
                                                         mRbtnAdvan.setTextColor(getResources()
                                                                 .getColor(R.color.color_main_top_blue));
                                                         mRbtnSsid.setTextColor(getResources()
                                                                 .getColor(R.color.forget_pwd_txtcolor));
                                                     }
                                                 }

                                                 @Override
                                                 public void onPageScrolled(int arg0,
                                                         float arg1,
                                                         int arg2)
                                                 {
                                                 }

                                                 @Override
                                                 public void onPageScrollStateChanged(int arg0)
                                                 {
                                                 }
                                             };

    @Override
    public void initData()
    {

    }

    @Override
    public void initDataFromThread()
    {
    }

    /**
     * Pages come straight from mFragments; the fragment manager caches fragments once created, so
     * the fields and the pages stay the same objects.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter
    {
        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            // An index past the end gives null. With two fragments, index 2 returns null.
            return mFragments.size() <= index ? null : mFragments.get(index);
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }
    }

    /**
     * Forwards a result only to the fragment on the current page, so a result that arrives while
     * the other page is showing is not delivered to its own page. Both fragments must implement
     * IAsyncOptResult, or the cast throws ClassCastException.
     */
    @Override
    public void success(BusinessRequestType type, Object o) {
  
        if(mViewPager.getCurrentItem()==0
                &&ssidFragment!=null){
            ((IAsyncOptResult)ssidFragment).success(type, o);
        }
        if(mViewPager.getCurrentItem()==1
                &&advancedFragment!=null){
            ((IAsyncOptResult)advancedFragment).success(type, o);
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // A route fetch failure always shows a toast, whatever page is showing, before the error
        // is forwarded.
        if(type==BusinessRequestType.GETROUTE_BY_TYPE){
            ViewInject.toast(getString(R.string.msg_route_get_failed));
        }
        if(mViewPager.getCurrentItem()==0
                &&ssidFragment!=null){
            ((IAsyncOptResult)ssidFragment).failed(type, errorNo, strMsg);
        }
        if(mViewPager.getCurrentItem()==1
                &&advancedFragment!=null){
            ((IAsyncOptResult)advancedFragment).failed(type, errorNo, strMsg);
        }
    }

    /**
     * isActive is false after onStop found the whole app in the background. The first resume after
     * that sets it back to true and opens GesturePwdActivity when a non-empty gesture string is
     * stored.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (!MemoryDataManager.isActive) {
            MemoryDataManager.isActive = true;
            GesturePwdEntity pwdEn=CommonUtils.getGestureEntity();
              if(pwdEn!=null&&pwdEn.getGestureString()!=null&&!"".equals(pwdEn.getGestureString())){
                  Intent intent=new Intent(this, GesturePwdActivity.class);
                  intent.putExtra("passwd", pwdEn.getGestureString());
                  startActivity(intent);
              }
          }
        }
    
        @Override
        protected void onStop(){
            super.onStop();
            // Clears the flag only when the app as a whole is in the background, so moving between
            // the app's own screens does not bring up the gesture lock.
            if (CommonUtils.isBackground(getApplicationContext())) {
                MemoryDataManager.isActive= false;
            }
            
        }
    
    @Override
    protected void onDestroy()
    {
        // Recycles the background before super.onDestroy, then finishes this class in the activity
        // stack.
        BitmapUtil.bgDrawableRecycle(mLlFrame);
        KJActivityStack.create().finishActivity(WifiSettingActivity.class);
        super.onDestroy();
       }
    }
