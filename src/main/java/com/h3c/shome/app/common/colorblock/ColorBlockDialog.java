/*
 * Shows a dialog that lists the cached devices matching a set of element types and one app type,
 * using an AdapterDeviceListView. show creates a fresh adapter, fills it through refresh and opens
 * the dialog only when the list is not empty. BigBlockSwitch later calls refresh while the dialog
 * is showing, which reloads the same adapter in place.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * ClassName ColorBlockDialog
 * </p>
 * 
 * <p>
 * Description 彩块设备列表Dialog
 * </p>
 * 
 * <br>
 * <br>
 * 
 */
public class ColorBlockDialog extends CommonDialog {

    /**
     * Null until show runs, so refresh must not be called before the first show.
     */
    private AdapterDeviceListView aDevListView;
    
    /**
     * Starting list for the adapter; refresh swaps in a new list through setDeviceList.
     */
    private List<AdapterDeviceListView.DeviceTemp> deviceList = new ArrayList<AdapterDeviceListView.DeviceTemp>();
    private Context context;
    private String devEleType;
    private int devAppType;
    private DeviceService ds = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    
    public ColorBlockDialog(Context context, String devEleType, int devAppType) {
        super(context, false, R.layout.dialog_color_block, true, true);
        this.context = context;
        this.devEleType = devEleType;
        this.devAppType = devAppType;
    }
    
    @Override
    public void show() {
        ListView listView = (ListView) findViewById(R.id.dialog_listview);
        aDevListView = new AdapterDeviceListView(context, deviceList);
        aDevListView.setInflateLayoutStr("item_devgrp");
        refresh();

        listView.setAdapter(aDevListView);
        if (aDevListView.getDeviceList() != null && aDevListView.getDeviceList().size() > 0) {
            // With more than four items, the list height is capped at four rows plus four dividers
            // and the rest scrolls. For example, 60 px rows and 1 px dividers give 4*60 + 4*1 =
            // 244 px.
            if(aDevListView.getDeviceList().size() > 4){
                float listItemHeight = context.getResources().getDimension(R.dimen.length_60);
                float dividerHeight = context.getResources().getDimension(R.dimen.length_1);
                listView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, (int)(listItemHeight * 4 + dividerHeight * 4)));
            } else {
                listView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            super.show();
        } else {
            // An empty list closes the dialog instead of showing an empty one.
            dismiss();
        }
    }

    public void refresh(){
        // Each comma-separated token of devEleType is parsed as an int, and a non-numeric token
        // throws NumberFormatException. The int is mapped by DeviceUtils.switchInteger and looked
        // up in the cache. The HashSet merges devices returned for more than one type before
        // genAppDeviceList filters them by devAppType.
        Set<Device> set = new HashSet<Device>();
        String[] strs = devEleType.split(",");
        if(strs.length >= 1){
            for (String s : strs) {
                set.addAll(ds.getDeviceByTypeFromCache(DeviceUtils.switchInteger(Integer.parseInt(s))));
            }
            aDevListView.setDeviceList(DeviceUtils.genAppDeviceList(set, devAppType));
        }
        aDevListView.notifyDataSetChanged();
    }
}
