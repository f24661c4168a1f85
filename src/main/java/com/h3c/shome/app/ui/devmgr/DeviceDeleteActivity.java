/*
 * Lets the user pick devices from a list passed in by intent and delete them. The list arrives as
 * the "deviceList" extra and is shown through DeleteListAdapter, whose static selection map is
 * keyed by row index. The left bottom button toggles every row between selected and cleared, while
 * the right one deletes the selected devices from the device service and the in-memory map and
 * then closes.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeleteListAdapter;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class DeviceDeleteActivity extends AsyncActivity {
    
    @BindView(id = R.id.bottombar_rl_left, click = true)
    RelativeLayout mRlBottomLeft;
    
    @BindView(id = R.id.bottombar_rl_right, click = true)
    RelativeLayout mRlBottomRight;
    
    @BindView(id = R.id.delete_tb_topbar)
    RelativeLayout mRlTopbar;
    
    @BindView(id = R.id.delete_lv_gw)
    ListView mLvDevList;
    /**
     * Replaced in initWidget by the list from the intent; row i here matches key i in the
     * adapter's selection map.
     */
    private List<AdapterDeviceListView.DeviceTemp> deviceList = new ArrayList<>();
    
    private DeleteListAdapter adapter;
    
    /**
     * Changed only by the select-all button, so it tracks that button's last action rather than
     * individual row checks.
     */
    private int checkNum;
    
    private DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_delete);
    }
    
    // 初始化控件值
    @Override
    public void initWidget() {
        // 初始化顶部导航栏
        initTopbar();
        
        // The extra must hold a serialized List of AdapterDeviceListView.DeviceTemp; its order
        // fixes which index each selection flag refers to.
        deviceList = (List<AdapterDeviceListView.DeviceTemp>)getIntent().getSerializableExtra("deviceList");
        adapter = new DeleteListAdapter(deviceList, this, true);
        ListView mLvDelGw = (ListView) findViewById(R.id.delete_lv_gw);
        mLvDelGw.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    // 按钮点击事件的监听
    @Override
    public void widgetClick(View v) {
    	
    	// Read before the switch, so both buttons loop over the selection map's keys as they stand
    	// at the click.
    	int size = DeleteListAdapter.getIsSelected().size();
        switch (v.getId()) {
        // 如果是左侧的全选按钮
            case R.id.bottombar_rl_left:
                // 如果是未选择全部 则全部选中
                if (checkNum < deviceList.size()) {
                    // With 3 rows and checkNum 0, a tap sets keys 0 to 2 true and checkNum to 3;
                    // the next tap clears them and resets it to 0.
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, true);
                    }
                    checkNum = deviceList.size();
                    // 如果是选择了全部 再次点击时候就变为全部取消
                } else {
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, false);
                    }
                    checkNum = 0;
                }
                adapter.notifyDataSetChanged();
                break;
            
            // 如果是右侧的确定按钮
            case R.id.bottombar_rl_right:
               
            	List<AdapterDeviceListView.DeviceTemp> devs = new ArrayList<AdapterDeviceListView.DeviceTemp>();
            	for(int i = 0 ; i < size; i++){
            		// Collects rows whose flag is true, in index order.
            		Boolean ret = DeleteListAdapter.getIsSelected().get(i);
            		if(ret){
            			devs.add(deviceList.get(i));
            		}
            	}
            	
            	if(devs.size() == 0){
            		// Returning here skips super.widgetClick below.
            		ViewInject.toast(getString(R.string.select_device_before_del));
            		return;
            	}
            	
            	for(AdapterDeviceListView.DeviceTemp dev : devs){
            		
            		int eletype = dev.eleTypeTemp.getDteIndex();
            		// 类型为256时从缓存中取设备的实际类型
            		if(256 == eletype) {
						// Type 256 is replaced by the real type cached for this port; a device
						// missing from the cache is skipped and not deleted.
						Device dev_tmp = dservice.getDeviceFromCatche(dev.elePortNumTemp);
						if(dev_tmp == null){
							continue;
						}
						eletype = dev_tmp.getEleType();
					}
            		
            		// 设备删除时设置设备类型
            		Device device = new Device(dev.elePortNumTemp,eletype);
            		// The delete request goes to the service first, then the same port and type
            		// are removed from MemoryDataManager's map.
            		dservice.delDevice(device);
                    MemoryDataManager.deleteDeviceFromMap(device);
                           
            	}
            	
            	 // 关闭当前Activity
                finish();
                // Besides finish(), also asks KJActivityStack to finish its current activity.
                KJActivityStack.create().finishActivity();
                break;
            default:
                break;
        }
        // Runs for every click except the empty-selection return above.
        super.widgetClick(v);
    }
    
    /** 初始化顶部导航栏 */
    private void initTopbar() {
        int layoutId = R.id.delete_tb_topbar;
        // The back button on the left of the top bar only closes this screen, deleting nothing.
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String Title = getResources().getString(R.string.devicedelete);
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
        
    }
    
    @Override
    public void success(BusinessRequestType type, Object o) {
        
    }
    
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        
    }
    
}
