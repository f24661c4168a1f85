/*
 * Lets the user pick which online air conditioners and scene panels (virtual switch devices)
 * appear on the home screen, at most three of each. getData reads cached devices from the device
 * service and keeps the online ones of those kinds in two lists. It also deletes stored selections
 * past the third in each list. init then binds each list to its own adapter and stretches each
 * ListView to its full content height. Each selection is stored as a boolean in the "homePrefer"
 * shared preferences under the key "<app type index>-<port number>", and each row reads that flag
 * to draw its toggle.
 */
package com.h3c.shome.app.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.kymjs.kjframe.ui.BindView;

/**
 * 首页显示设备设置
 */
public class Dev4HomeActivity extends AsyncActivity {

    /**
     * Bound through the annotation; initTopbar sets its background.
     */
    @BindView(id = R.id.dev4home_tb_topbar)
    RelativeLayout         mRlTopbar;
    @BindView(id = R.id.dev4home_lv_aircon)
    ListView               mLvAircon;
    @BindView(id = R.id.dev4home_lv_iswitch)
    ListView               mLvIswitch;

    /**
     * Looked up again by findViewById with the same ids as the annotated fields, so they point to
     * the same list views; the adapters are attached through these.
     */
    private ListView       mLvAirConList;
    private ListView       mLvIswitchList;
    /**
     * Online air conditioners that may be shown on the home screen; if none qualify, init adds a
     * single placeholder row so the list is never empty.
     */
    private List<DeviceTemp>       airconList       = new ArrayList<DeviceTemp>();
    /**
     * Online scene panels, with the same placeholder rule as airconList.
     */
    private List<DeviceTemp>        iswitchList      = new ArrayList<DeviceTemp>();
    /**
     * Replaced by the device service's cached collection on every getData call.
     */
    private Collection<Device>          deviceSet        = new HashSet<Device>();
    /**
     * Rebuilt from preferences on each air conditioner toggle tap, so it is a fresh count each
     * time rather than a running total.
     */
    private int            selectAirConNum  = 0;
    private int            selectIswitchNum = 0;
    /**
     * Fetched once when the activity is constructed; all device lookups on this screen go through
     * it.
     */
    private DeviceService  dservice         = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    /**
     * init must run after setContentView because it finds the list views by id.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_dev4home);
        init();
    }

    private void init() {
        // getData must run first, since the size checks below decide whether a placeholder row is
        // needed.
        getData();
        mLvAirConList = (ListView) findViewById(R.id.dev4home_lv_aircon);
        if(airconList.size() == 0){
            // The placeholder uses port 0 and the localized "no device" text as its name; getView
            // recognises it by that name when it is the only row.
            DeviceTemp dev = new DeviceTemp(AppDevTypeEnum.AIRCON,0,getString(R.string.dev4home_noshow_device),0);
            airconList.add(dev);
        }
        Dev4HomeAdapter airconAdapter = new Dev4HomeAdapter(this, airconList);
        mLvAirConList.setAdapter(airconAdapter);
        // Must follow setAdapter because it measures the rows through the list's adapter.
        setListViewHeight(mLvAirConList);
        mLvIswitchList = (ListView) findViewById(R.id.dev4home_lv_iswitch);
        if(iswitchList.size() == 0){
            DeviceTemp dev = new DeviceTemp(AppDevTypeEnum.ISWITCH,0,getString(R.string.dev4home_noshow_device),0);
            iswitchList.add(dev);
        }
        Dev4HomeAdapter iswitchAdapter = new Dev4HomeAdapter(this, iswitchList);
        mLvIswitchList.setAdapter(iswitchAdapter);
        setListViewHeight(mLvIswitchList);
    }

    @Override
    public void initWidget() {
        initTopbar();
        super.initWidget();
    }

    private void initTopbar() {
        int layoutId = R.id.dev4home_tb_topbar;
        mRlTopbar.setBackground(getResources().getDrawable(
                R.drawable.draw_main_top_blue));
        String Title = getString(R.string.device_for_home);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the left icon is visible (ONLY_LEFT_IV_VISIBILITY), so closing the screen
                // is the only action handled.
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    /* 1.获取已添加的设备数据     
     * 2.获取已保存的设备数据
     * 3.根据前三项获取已选择设备数据*/
    private void getData() {
        deviceSet.clear();
        deviceSet = dservice.getDevicesFromCache();
        List<Device> devices = dservice
                .getSortDeviceFromCache();
        List<DeviceTemp> elelist = DeviceUtils.genAppDeviceList(devices, 0);
        // Only online rows (work status 1) are kept. A standard air conditioner also needs its
        // cached entity's control role to equal AirConEntity.ContrlRole.AIRCON. DAJIN_AIRCON rows
        // are added without that check, virtual switches go to the panel list, and all other types
        // are dropped.
        for (DeviceTemp device : elelist) {
            /*获取所有在线空调*/
            if (DeviceTypeEnum.AIRCON.getIndex() == device.eleTypeTemp.getDteIndex() && device.workStatusTemp == 1) {
                Device<AirConEntity> aicon = dservice
                        .getDeviceFromCatche(device.elePortNumTemp);
                if (aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.AIRCON
                        .getIndex()) {
                    airconList.add(device);
                }
                /*兼容大金空调*/
            } else if (DeviceTypeEnum.DAJIN_AIRCON.getIndex() == device.eleTypeTemp.getDteIndex() && device.workStatusTemp == 1) {
                airconList.add(device);
            } else if (DeviceTypeEnum.VIRTUALSWITCH.getIndex() == device.eleTypeTemp.getDteIndex() && device.workStatusTemp == 1) {
                iswitchList.add(device);
            }
        }
        int airSelNum = 0;
        for (DeviceTemp devTemp : airconList) {
            int portNum = devTemp.elePortNumTemp;
            AppDevTypeEnum type = devTemp.eleTypeTemp;
            String airconkey = type.getAppIndex() + "-" + portNum;
            // Applies the three-item cap to selections already stored: the first three selected
            // keys in list order are counted, and every selected key after them is deleted.
            // Example: with flags stored for rows 1, 2, 4 and 5, rows 1, 2 and 4 are kept and row
            // 5 is removed, because airSelNum stays at 3 once it gets there.
            if (CommonUtils.getBoolPrefer(airconkey) && airSelNum < 3) {
                airSelNum ++;
            } else if (CommonUtils.getBoolPrefer(airconkey) && airSelNum == 3) {
                removePre(airconkey);
            }
        }
        int switchSelNum = 0;
        for (DeviceTemp devTemp : iswitchList) {
            int portNum = devTemp.elePortNumTemp;
            AppDevTypeEnum type = devTemp.eleTypeTemp;
            String swkey = type.getAppIndex() + "-" + portNum;
            // Same pruning for scene panels, with a separate counter.
            if (CommonUtils.getBoolPrefer(swkey) && switchSelNum < 3) {
                switchSelNum ++;
            } else if (CommonUtils.getBoolPrefer(swkey) && switchSelNum == 3) {
                removePre(swkey);
            }
        }
    }

    //保存或移除设备在首页显示的选择状态，并更新按钮的选中状态
    private void savePre(int index, ViewHolder viewHolder, boolean bool, List<DeviceTemp> mList) {
        // Saves the flag and updates the row's toggle in the same step, so the drawn state matches
        // what was written. Deselecting removes the key instead of storing false. commit writes
        // synchronously before returning.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("homePrefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        int portNum = mList.get(index).elePortNumTemp;
        AppDevTypeEnum type = mList.get(index).eleTypeTemp;
        String key = type.getAppIndex() + "-" + portNum;
        if (bool) {
            edit.putBoolean(key, true);
            viewHolder.imageViewBtn.setSelected(true);
        } else {
            edit.remove(key);
            viewHolder.imageViewBtn.setSelected(false);
        }
        edit.commit();
    }

    //去除多余的数据
    private void removePre(String key) {
        // Deletes one selection key that is over the limit from "homePrefer"; getData calls it
        // while pruning.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("homePrefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
            edit.remove(key);
        edit.commit();
    }

    /**
     * This screen sends no business requests, so both result callbacks do nothing.
     */
    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }

    /**
     * Kept in each row's tag so a recycled row reuses its child views without calling findViewById
     * again.
     */
    class ViewHolder {
        public ImageView imageViewTitle; // 显示设备图标
        public TextView textView;        // 显示设备名字
        public ImageView imageViewBtn; // 显示按钮
    }

    /**
     * There is one instance per list. It reads the list it was given directly, so getItem and
     * getItemId are not used to reach row data.
     */
    private class Dev4HomeAdapter extends BaseAdapter {

        private LayoutInflater   mInflater;
        private List<DeviceTemp> mList;

        public Dev4HomeAdapter(Context context, List<DeviceTemp> list) {
            super();
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * 绘制Item的函数
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            /* 获取数据 */
            final int index = position;
            // This row is linked to its stored selection by the same "<app type index>-<port>" key
            // that savePre and getData use.
            int portNum = mList.get(index).elePortNumTemp;
            AppDevTypeEnum type = mList.get(index).eleTypeTemp;
            String key = type.getAppIndex() + "-" + portNum;
            ViewHolder viewHolder = null;
            // A row is inflated only when the ListView has no recycled view to pass in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                /*根据自定义的Item布局加载布局*/
                convertView = LayoutInflater.from(Dev4HomeActivity.this).inflate(R.layout.item_alarmlist, null);
                viewHolder.imageViewTitle = (ImageView) convertView.findViewById(R.id.alarmlist_iv_image);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.alarmlist_tv_name);
                viewHolder.imageViewBtn = (ImageView) convertView.findViewById(R.id.alarmlist_iv_opt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            /*设置文字和图片*/
            if (mList.size() == 1 && mList.get(index).eleNameTemp.equals(getString(R.string.dev4home_noshow_device))) {
                viewHolder.imageViewTitle.setVisibility(View.GONE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.aboutapp_copyright));
                viewHolder.textView.setText(getString(R.string.dev4home_noshow_device));
                viewHolder.imageViewBtn.setVisibility(View.GONE);
            } else {
                // Icon drawables are looked up by name at runtime: the device's app type plus
                // "_def" when online or "_offline_def" when offline. The name is lowercased with
                // the English locale so it does not depend on the phone's language, and
                // getIdentifier returns 0 when no such drawable exists.
                final String name = DeviceUtils.genAppType(dservice.getDeviceFromCatche(mList.get(index).elePortNumTemp)) + "_def";
                final String offName = DeviceUtils.genAppType(dservice.getDeviceFromCatche(mList.get(index).elePortNumTemp)) + "_offline_def";
                viewHolder.textView.setText(mList.get(position).eleNameTemp);

                // The toggle state is re-read from preferences on every draw, because a recycled
                // view may still show another row's state.
                if(CommonUtils.getBoolPrefer(key)){
                    viewHolder.imageViewBtn.setSelected(true);
                }else {
                    viewHolder.imageViewBtn.setSelected(false);
                }

                // Rows with work status 0 are drawn at half opacity in grey, with the offline icon
                // and a toggle that cannot be clicked.
                if (mList.get(index).workStatusTemp == 0) {
                    convertView.setAlpha((float) 0.5);
                    viewHolder.imageViewBtn.setClickable(false);
                    viewHolder.textView.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.imageViewTitle.setImageResource(getApplicationContext().getResources().getIdentifier(offName.toLowerCase(Locale.ENGLISH), "drawable", getApplicationContext().getPackageName()));
                } else {
                    convertView.setAlpha((float) 1);
                    viewHolder.imageViewBtn.setClickable(true);
                    viewHolder.textView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.imageViewTitle.setImageResource(getApplicationContext().getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", getApplicationContext().getPackageName()));
                    // Copied into a final local so the anonymous listener can capture it.
                    final ViewHolder holder = viewHolder;
                    /*设置按钮事件，保存数据*/
                    viewHolder.imageViewBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /*判断如果选择的是情景面板*/
                            if (mList.get(index).eleTypeTemp.getDteIndex() == DeviceTypeEnum.VIRTUALSWITCH.getIndex()) {
                                // Rebuilt from stored flags on each tap, so it includes selections
                                // made on other rows since this row was drawn.
                                selectIswitchNum = 0;
                                for (DeviceTemp devTemp : iswitchList) {
                                    int portNum = devTemp.elePortNumTemp;
                                    AppDevTypeEnum type = devTemp.eleTypeTemp;
                                    String iswitchkey = type.getAppIndex() + "-" + portNum;
                                    if (CommonUtils.getBoolPrefer(iswitchkey)) {
                                        selectIswitchNum++;
                                    }
                                }
                                /*判断是否被选择*/
                                if (holder.imageViewBtn.isSelected()) {
                                    savePre(index, holder, false, mList);
                                } else {
                                    /*情景面板选择的数目不能超过3个*/
                                    if (selectIswitchNum < 3) {
                                        savePre(index, holder, true, mList);
                                    } else {
                                        ViewInject.toast("首页设备显示最多只有三个。");
                                    }
                                }
                                /*不是情景面板，即在线的空调*/
                            } else {
                                // Same count-then-toggle logic as for panels, counted over
                                // airconList.
                                selectAirConNum = 0;
                                for (DeviceTemp devTemp : airconList) {
                                    int portNum = devTemp.elePortNumTemp;
                                    AppDevTypeEnum type = devTemp.eleTypeTemp;
                                    String airconkey = type.getAppIndex() + "-" + portNum;
                                    if (CommonUtils.getBoolPrefer(airconkey)) {
                                        selectAirConNum++;
                                    }
                                }
                                if (holder.imageViewBtn.isSelected()) {
                                    savePre(index, holder, false, mList);
                                } else {
                                    if (selectAirConNum < 3) {
                                        savePre(index, holder, true, mList);
                                    } else {
                                        ViewInject.toast("首页设备显示最多只有三个。");
                                    }
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * 设置listview的高度
     * @param listView
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter adapter = listView.getAdapter();
        // Sets the ListView to a fixed height that fits all rows, so every row shows without the
        // list scrolling itself. Each row is built through the adapter with no recycled view and
        // measured with unspecified size (measure(0, 0)). The gaps between rows are then added:
        // three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px. An empty adapter
        // would subtract one divider, but init always leaves at least the placeholder row.
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // adapter.getCount()返回数据项的数目
                View listItem = adapter.getView(i, null, listView);
                // 计算子项View 的宽高
                if (listItem != null) {
                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
                }

            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // 最后得到整个ListView完整显示需要的高度
            params.height = totalHeight
                    + listView.getDividerHeight()
                    * (listView.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

}
