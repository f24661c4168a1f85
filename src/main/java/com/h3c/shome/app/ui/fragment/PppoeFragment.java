/*
 * Shows and edits the PPPoE broadband account name and password held in the cached
 * internet-setting device record, and sends edits back through the device service. onCreateView,
 * onResume and refresh read that record from the cache and fill the fields when it passes
 * isDevAttrsComplete. Pull-to-refresh asks the service to fetch the internet-setting and capwap
 * records again, and success() replaces the record with a clone of the first returned appliance.
 * Saving is refused while InternetSettingActivity's repeater flag is set or, on a B1 gateway,
 * while wireless or wired repeating is active. Otherwise the edited record is sent and a message
 * is posted to the activity's handler; interEntity is the state every path reads or overwrites.
 */
package com.h3c.shome.app.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.InternetEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.route.InternetSettingActivity;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * @PPPOE Component
 */
public class PppoeFragment extends Fragment  implements IAsyncOptResult , View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
   Button mBtnSavePppoe;
   EditText mEtPppoeName;
   EditText mEtPppoePwd;

   LinearLayout mLlmain;

   /**
    * Resolved once in the constructor and used for cache reads, fetches and sends.
    */
   private DeviceService dservice = null;
   public SwipeRefreshLayout mSrfRefresh = null;

   /**
    * Last cached or fetched internet-setting record; it may be null until the cache or a fetch
    * supplies one, and saveAsPppoe edits it in place before sending it.
    */
   private Device<InternetEntity> interEntity;

   /**
    * The service is looked up here so it is non-null before any lifecycle callback runs.
    */
   public PppoeFragment() {
       super();
       dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v("pppoeFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);       
        
       
    }

  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v("pppoeFragment", "onCreateView");
        View view = inflater.inflate(R.layout.frag_pppoesetting, container,false);
        
        mEtPppoeName = (EditText) view.findViewById(R.id.pppoe_et_pppoename);
        mEtPppoePwd = (EditText) view.findViewById(R.id.pppoe_et_pppoepwd);
        mBtnSavePppoe = (Button) view.findViewById(R.id.pppoe_btn_save_pppoe);
        mLlmain = (LinearLayout) view.findViewById(R.id.pppoe_ll_pppoe);
        mSrfRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pppoe_refresh_layout);
        
        mBtnSavePppoe.setOnClickListener(this);
        
        mEtPppoePwd.setInputType(0x81);
        mEtPppoePwd.setTypeface(Typeface.DEFAULT); // 设置为默认字体
        mEtPppoePwd.setTransformationMethod(new PasswordTransformationMethod());
        
        // Both fields are capped at 31 characters by MaxLengthWatcher; the two false flags are
        // passed as they stand.
        mEtPppoeName.addTextChangedListener(new MaxLengthWatcher(31, false, false, mEtPppoeName));
        mEtPppoePwd.addTextChangedListener(new MaxLengthWatcher(31, false, false, mEtPppoePwd));
        
        
        // The cache may return null, in which case the fields stay empty until refresh or a fetch
        // fills them.
        interEntity = (Device<InternetEntity>) this.dservice.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
        
        // The null check must come first because isDevAttrsComplete dereferences its argument.
        if (interEntity != null && isDevAttrsComplete(interEntity)) {
            initPage();
        }
        
        //下拉刷新进度条颜色
        mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
        mSrfRefresh.setOnRefreshListener(this);
        
        return view;
    }
    
    private void initPage() {
        // Does nothing if any view is unbound, for example when success() arrives before
        // onCreateView has run.
        if (mLlmain != null && mEtPppoeName != null && mEtPppoePwd != null) {
            mLlmain.setVisibility(View.VISIBLE);
            mEtPppoeName.setText(interEntity.getAttributeStatus().getPppoeInfo().getBroadBandId());
            mEtPppoePwd.setText(interEntity.getAttributeStatus().getPppoeInfo().getBroadBandPsd());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pppoe_btn_save_pppoe:
            saveAsPppoe();
            break;
           
        default:
            break;
        }
    
    }
    
  
    /**
     * Checks run in order: repeater thread flag, then the B1 repeater states, then blank fields;
     * the first that fails shows a toast and stops the save.
     */
    private void saveAsPppoe() {
        /************************中继和第三方上网方式互斥 begin*************************/
        if (InternetSettingActivity.isthreadRunning){
            ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
            return;
        }
        
        // B1
        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) 
                == MagicDeviceEnum.MAGIC_B1) 
        {
            // If no capwap record is cached or it has no attributes, both repeater checks are
            // skipped and the save goes ahead.
            Device<CapwapConnEntity> cap = (Device<CapwapConnEntity>) dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
            if (cap != null && cap.getAttributeStatus() != null)
            {
                // 无线中继
                if (cap.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())
                {
                    ViewInject.toast(getString(R.string.wifirepeater_alarm_repeatered));
                    return;
                }
                // 有线中继
                if (cap.getAttributeStatus().getWireRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())
                {
                    ViewInject.toast(getString(R.string.wirerepeater_alarm_repeatered));
                    return;
                }
            }
        }
       
        /************************中继和第三方上网方式互斥 end*************************/

        if (interEntity != null && interEntity.getAttributeStatus() != null)
        {
            // The mode is set before the blank check, so a save rejected for blank fields still
            // leaves this mode on the in-memory record.
            interEntity.getAttributeStatus().setNetPlayMode(1);// 设置上网方式
            String id = mEtPppoeName.getText().toString();
            String pwd = mEtPppoePwd.getText().toString();
            // For example, id "user" with an empty password shows the long toast and returns
            // without sending anything.
            if(CommonUtils.isBlank(id) || CommonUtils.isBlank(pwd))
            {
                ViewInject.longToast(getString(R.string.wifirepeater_pppoe_null));//外网pppoe 用户名 密码均不能为空
                return;
            }
            interEntity.getAttributeStatus().getPppoeInfo().setBroadBandId(id);
            interEntity.getAttributeStatus().getPppoeInfo().setBroadBandPsd(pwd);
        
            // The send result is reported through failed() with ROUTE_SEND_CMD; the handler
            // message carries what 4 and obj 0 as given.
            dservice.sendCtrlRoute(interEntity);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = 0;
            InternetSettingActivity.mHandler.sendMessage(msg);

        }
    
    }

    /**
     * Model数据的有效性判断
     */
    private boolean isDevAttrsComplete(Device dev){
        // True only when eleType is non-null, equals the INTERNET_SETTING index and attributes are
        // present; only the missing-attributes case is logged.
        boolean result = false;
        if ((dev.getEleType() != null) && dev.getEleType().intValue() == DeviceTypeEnum.INTERNET_SETTING.getIndex()){
            if (dev.getAttributeStatus() != null) {
                result = true;
            } else {
                KJLoger.debug("The dev's AttributeStatus is null,portNum = " + dev.getPortNum());
            }
        }
        return result;
    }
    
    
    @Override
    public void success(BusinessRequestType requestType, Object obj) {
        // A null request type is ignored.
        if (requestType != null) {
            switch (requestType) {
                case GETROUTE_BY_TYPE:
                    DeviceList devicelist = DeviceUtils.getDeviceList(obj.toString());
                    // The spinner is stopped before the list is checked, so it stops even when no
                    // appliance comes back.
                    if ((this.mSrfRefresh != null) && (this.mSrfRefresh.isRefreshing())) {
                        this.mSrfRefresh.setRefreshing(false);
                    }

                    if (devicelist.getAppliances() != null && devicelist.getAppliances().size()> 0) { 
                        // Only the first appliance is considered; if it is incomplete, the
                        // previous interEntity is kept.
                        Device dev = devicelist.getAppliances().get(0);                    
                        if (this.isDevAttrsComplete(dev)){                      
                             this.interEntity =  (Device<InternetEntity>) dev.clone();
                            if(interEntity != null)
                            {
                                initPage();
                            }
                             
                       }
                    }
                    break;
                default:
                    break;
            }
        }
    
    }

    @Override
    public void failed(BusinessRequestType requestType, int errcode, String message) {
        // A null request type is ignored here as well.
        if (requestType != null) {
            switch (requestType) {
                case GETROUTE_BY_TYPE:
                    // 暂时对错误信息不做提示
                    if ((this.mSrfRefresh != null) && (mSrfRefresh.isRefreshing())) {
                        this.mSrfRefresh.setRefreshing(false);
                    } 
                    break;
                case ROUTE_SEND_CMD:
                    // 命令发送失败
                    ViewInject.toast(getString(R.string.msg_route_cmd_failed));
                    break;
                default:
                    break;
            }
        }
    
    }

    @Override
    public void onResume() {
        // The cache is reread before super.onResume, so returning to the fragment shows any record
        // cached while it was paused.
        refresh();
        super.onResume();
    }
    
    public void refresh(){
         // interEntity is overwritten even with null; the fields then keep their old text, but
         // saveAsPppoe does nothing until a record is cached again.
         interEntity = (Device<InternetEntity>) dservice.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
         if (interEntity != null && isDevAttrsComplete(interEntity)) {
             initPage();
         }
         
         
    }

    @Override
    public void onRefresh() {
        //重新获取上网设置和中继连接信息
        this.dservice.getRoute(DeviceTypeEnum.INTERNET_SETTING);   
        this.dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
      
    }

   
  

}
